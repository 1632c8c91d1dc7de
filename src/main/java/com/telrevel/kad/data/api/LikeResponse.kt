package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Response for like toggle endpoint
 */
data class LikeResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("liked") val liked: Boolean = false,
    @SerializedName("like_count") val likeCount: Int = 0,
    @SerializedName("error") val error: String? = null
)
