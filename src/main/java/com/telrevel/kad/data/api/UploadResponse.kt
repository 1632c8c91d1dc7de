package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Upload response
 */
data class UploadResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("image_id") val imageId: Int? = null,
    @SerializedName("thumb") val thumb: String? = null,
    @SerializedName("full") val full: String? = null,
    @SerializedName("error") val error: String? = null
)
