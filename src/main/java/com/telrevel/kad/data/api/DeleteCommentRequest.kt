/*
 * Request body naming one comment to delete, sent under JSON key comment_id.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class DeleteCommentRequest(
    @SerializedName("comment_id") val commentId: Int
)
