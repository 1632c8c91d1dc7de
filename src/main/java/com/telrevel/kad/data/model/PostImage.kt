/*
 * Holds one decoded post image; every field, even the id and sort order, is a nullable string.
 */
package com.telrevel.kad.data.model

import com.google.gson.annotations.SerializedName

data class PostImage(
    @SerializedName("post_id") val postId: String? = null,
    @SerializedName("thumb_path") val thumbPath: String? = null,
    @SerializedName("full_path") val fullPath: String? = null,
    @SerializedName("sort_order") val sortOrder: String? = null
)
