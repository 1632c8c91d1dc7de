/*
 * Parses a profile-completion reply whose chatter payload reuses the ChatterData model.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys leave false or null.
 */
data class CompleteProfileResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("chatter") val chatter: ChatterData? = null,
    @SerializedName("error") val error: String? = null
)
