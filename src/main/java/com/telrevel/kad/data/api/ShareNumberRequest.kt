/*
 * Gson request body carrying a conversation_id and a phone string.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class ShareNumberRequest(
    @SerializedName("conversation_id") val conversationId: Int,
    @SerializedName("phone") val phone: String
)
