package com.telrevel.kad.data.model

import com.google.gson.annotations.SerializedName

/**
 * parentId is the top-level comment a reply belongs to (null for a top-level comment).
 * isPending marks a local optimistic copy that the server has not confirmed yet.
 */
data class Comment(
    @SerializedName("id")                val id: Int = 0,
    @SerializedName("content")           val content: String? = null,
    @SerializedName("username")          val username: String = "",
    @SerializedName("avatar")            val avatarUrl: String? = null,
    @SerializedName("like_count")        val likeCount: Int = 0,
    @SerializedName("liked_by_me")       val likedByMe: Boolean = false,
    @SerializedName("created_at")        val createdAt: String = "",
    @SerializedName("chatter_id")        val chatterId: Int = 0,
    @SerializedName("parent_id")         val parentId: Int? = null,
    @SerializedName("reply_to_username") val replyToUsername: String? = null,
    @Transient                           val isPending: Boolean = false
)
