/*
 * Reply carrying a success flag and either a conversation list or an error message, both of which
 * may be null.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class InboxResponse(
    @SerializedName("success")       val success:       Boolean = false,
    @SerializedName("conversations") val conversations: List<Conversation>? = null,
    @SerializedName("error")         val error:         String? = null
)
