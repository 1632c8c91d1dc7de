package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request body for unified like toggle endpoint
 * POST api/likes/toggle.php
 */
data class LikeRequest(
    @SerializedName("target_id") val targetId: Int,
    @SerializedName("target_type") val targetType: String
)
