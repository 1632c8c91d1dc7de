package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Username availability response
 */
data class UsernameCheckResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("available") val available: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
