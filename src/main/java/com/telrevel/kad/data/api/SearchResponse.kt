/*
 * Gson reply holding a chatters list of ChatterData, a success flag and an optional error.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class SearchResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("chatters") val chatters: List<ChatterData>? = null,
    @SerializedName("error") val error: String? = null
)
