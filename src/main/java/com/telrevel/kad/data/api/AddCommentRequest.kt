package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * parentCommentId is null for a top-level comment.
 */
data class AddCommentRequest(
    @SerializedName("post_id") val postId: Int,
    @SerializedName("content") val content: String,
    @SerializedName("parent_comment_id") val parentCommentId: String?
)
