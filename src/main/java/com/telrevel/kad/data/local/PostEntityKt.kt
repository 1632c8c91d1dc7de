package com.telrevel.kad.data.local

import com.telrevel.kad.data.model.Post

/**
 * cachedAt is dropped here; Post only sees server fields.
 */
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
 * cachedAt is not passed, so it takes the current time; re-caching a post moves it to the top of
 * the cachedAt DESC ordering.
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
