package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

// ── Logout ────────────────────────────────────────────────────────────────────

data class LogoutResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null
)
