package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * identifier is a username or an email.
 */
data class LoginRequest(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("password") val password: String
)
