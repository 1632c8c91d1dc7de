/*
 * Models the JSON reply to a user-report check, with Gson filling these fields.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep the defaults false, false and null.
 */
data class CheckUserReportResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("already_reported") val alreadyReported: Boolean = false,
    @SerializedName("error") val error: String? = null
)
