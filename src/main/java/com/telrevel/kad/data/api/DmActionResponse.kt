/*
 * Reply to a direct-message action, with a success flag, the resulting message or an error text.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class DmActionResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: DmMessage? = null,
    @SerializedName("error")   val error: String? = null
)
