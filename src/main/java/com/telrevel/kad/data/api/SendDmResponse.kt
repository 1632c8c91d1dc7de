/*
 * Gson reply with a success flag, the sent DmMessage when present, and an optional error.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class SendDmResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: DmMessage? = null,
    @SerializedName("error") val error: String? = null
)
