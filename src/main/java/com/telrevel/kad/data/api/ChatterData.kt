package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

// ── Chatter (a member as the backend sends it) ──────────────────────────────────
data class ChatterData(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("username") val username: String = "",
    @SerializedName("bio") val bio: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("post_count") val postCount: Int = 0,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("comment_count") val commentCount: Int = 0
)
