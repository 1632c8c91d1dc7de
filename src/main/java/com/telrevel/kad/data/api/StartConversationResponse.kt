package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Response from starting a conversation
 */
data class StartConversationResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("conversation_id") val conversationId: Int = 0,
    @SerializedName("existed") val existed: Boolean = false,
    @SerializedName("error") val error: String? = null
)
