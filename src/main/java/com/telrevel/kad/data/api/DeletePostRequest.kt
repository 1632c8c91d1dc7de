/*
 * Request body naming one post to delete, sent under JSON key post_id.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class DeletePostRequest(
    @SerializedName("post_id") val postId: Int
)
