package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Response from updating profile
 */
data class UpdateProfileResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("chatter") val chatter: ChatterData? = null,
    @SerializedName("error") val error: String? = null
)
