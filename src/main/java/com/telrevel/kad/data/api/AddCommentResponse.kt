/*
 * Gson reply for adding a comment: a success flag, the new comment, or an error message.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName
import com.telrevel.kad.data.model.Comment

data class AddCommentResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("comment") val comment: Comment? = null,
    @SerializedName("error") val error: String? = null
)
