package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request to start a new conversation
 */
data class StartConversationRequest(
    @SerializedName("chatter_id") val chatterId: Int
)
