package com.telrevel.kad.data.model

import com.google.gson.annotations.SerializedName

/**
 * type is one of like, comment, reply, mention; isRead is 0 or 1 as the backend sends it.
 */
data class Notification(
    @SerializedName("id")             val id: Int = 0,
    @SerializedName("type")           val type: String = "",
    @SerializedName("post_id")        val postId: Int? = null,
    @SerializedName("comment_id")     val commentId: Int? = null,
    @SerializedName("actor_username") val actorUsername: String = "",
    @SerializedName("actor_avatar")   val actorAvatar: String? = null,
    @SerializedName("message")        val message: String = "",
    @SerializedName("post_preview")   val postPreview: String? = null,
    @SerializedName("is_read")        val isRead: Int = 0,
    @SerializedName("created_at")     val createdAt: String = ""
)
