/*
 * Gson reply carrying a users list of ChatterData, a success flag and an optional error message.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class BlockedUsersResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("users") val users: List<ChatterData>? = null,
    @SerializedName("error") val error: String? = null
)
