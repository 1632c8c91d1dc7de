/*
 * Room row for one cached post, plus extension functions that copy each field between it and the
 * Post model. Media lists and the video go through Converters as JSON. cachedAt has no counterpart
 * in Post: toPost drops it, and toEntity lets it default to the current time.
 */
package com.telrevel.kad.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.telrevel.kad.data.model.Post
import com.telrevel.kad.data.model.PostImage
import com.telrevel.kad.data.model.PostVideo

/**
 * The post id is the primary key, so with the DAO's REPLACE inserts, caching a post again
 * overwrites its row and refreshes cachedAt.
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

fun PostEntity.toPost(): Post = Post(
    id = id,
    content = content,
    postType = postType,
    username = username,
    avatarUrl = avatarUrl,
    likeCount = likeCount,
    commentCount = commentCount,
    likedByMe = likedByMe,
    createdAt = createdAt,
    lastActivityAt = lastActivityAt,
    chatterId = chatterId,
    hasImages = hasImages,
    images = images,
    video = video,
    videos = videos
)

/**
 * Each call reads the clock separately, so entities built in one batch can get slightly different
 * cachedAt values.
 */
fun Post.toEntity(): PostEntity = PostEntity(
    id = id,
    content = content,
    postType = postType,
    username = username,
    avatarUrl = avatarUrl,
    likeCount = likeCount,
    commentCount = commentCount,
    likedByMe = likedByMe,
    createdAt = createdAt,
    lastActivityAt = lastActivityAt,
    chatterId = chatterId,
    hasImages = hasImages,
    images = images,
    video = video,
    videos = videos
)
