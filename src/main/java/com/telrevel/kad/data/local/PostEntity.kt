package com.telrevel.kad.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telrevel.kad.data.model.PostImage
import com.telrevel.kad.data.model.PostVideo

/**
 * Inserting a post whose id already exists replaces the row, because of the REPLACE insert.
 */
@Entity(tableName = "cached_posts")
data class PostEntity(
    @PrimaryKey val id: Int,
    val content: String,
    val postType: String,
    val username: String,
    val avatarUrl: String?,
    val likeCount: Int,
    val commentCount: Int,
    val likedByMe: Boolean,
    val createdAt: String,
    val lastActivityAt: String? = null,
    val chatterId: Int,
    val hasImages: Int,
    val images: List<PostImage>,
    val video: PostVideo?,
    val videos: List<PostVideo>,
    val cachedAt: Long = System.currentTimeMillis()
)
