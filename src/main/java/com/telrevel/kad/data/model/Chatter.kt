package com.telrevel.kad.data.model

/**
 * A member as the app keeps it (session, profile screens). Counts default to 0 where the caller
 * has none.
 */
data class Chatter(
    val id: Int,
    val username: String,
    val phone: String?,
    val email: String?,
    val bio: String?,
    val avatarUrl: String?,
    val postCount: Int = 0,
    val likeCount: Int = 0,
    val commentCount: Int = 0
)
