/*
 * Wraps the JSON reply to a comment request: a success flag, the parsed Comment list or an error
 * text.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName
import com.telrevel.kad.data.model.Comment

/**
 * Comments stays null when the key is absent.
 */
data class CommentResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("comments") val comments: List<Comment>? = null,
    @SerializedName("error") val error: String? = null
)
