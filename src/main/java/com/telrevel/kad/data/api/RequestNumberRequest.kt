/*
 * Gson request body naming only the conversation, sent as conversation_id.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class RequestNumberRequest(
    @SerializedName("conversation_id") val conversationId: Int
)
