/*
 * Carries one conversation's message list together with the sent-message and request counters, the
 * matching limits and whether a number was shared.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * When the server omits the limits, messageLimit falls back to 10 and requestLimit to 2; counts
 * default to zero and hasSharedNumber to false.
 */
data class ConversationResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("messages") val messages: List<DmMessage>? = null,
    @SerializedName("my_message_count") val myMessageCount: Int = 0,
    @SerializedName("my_request_count") val myRequestCount: Int = 0,
    @SerializedName("partner_request_count") val partnerRequestCount: Int = 0,
    @SerializedName("has_shared_number") val hasSharedNumber: Boolean = false,
    @SerializedName("message_limit") val messageLimit: Int = 10,
    @SerializedName("request_limit") val requestLimit: Int = 2,
    @SerializedName("error") val error: String? = null
)
