package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Shared reply of the endpoints that only report success or an error.
 */
data class SimpleResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("error") val error: String? = null
)
