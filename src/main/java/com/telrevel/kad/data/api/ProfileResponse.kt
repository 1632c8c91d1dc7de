package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

// ── Profile ───────────────────────────────────────────────────────────────────

data class ProfileResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("chatter") val chatter: ChatterData? = null,
    @SerializedName("error") val error: String? = null
)
