package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

// ── Login / register ──────────────────────────────────────────────────────────
data class AuthResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("token") val token: String? = null,
    @SerializedName("chatter") val chatter: ChatterData? = null,
    @SerializedName("error") val error: String? = null
)
