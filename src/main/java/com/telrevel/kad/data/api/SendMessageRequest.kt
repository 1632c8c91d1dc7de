package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * type is "text", or "image" with the uploaded image's URL as content.
 */
data class SendMessageRequest(
    @SerializedName("conversation_id") val conversationId: Int,
    @SerializedName("content") val content: String,
    @SerializedName("type") val type: String
)
