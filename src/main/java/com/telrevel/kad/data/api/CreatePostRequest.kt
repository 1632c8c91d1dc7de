package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * imageIds are the image_id values returned by media/upload.php; postType is "text" or "image".
 */
data class CreatePostRequest(
    @SerializedName("content") val content: String,
    @SerializedName("image_ids") val imageIds: List<Int>,
    @SerializedName("post_type") val postType: String
)
