/*
 * Holds one direct message within a conversation, mapped from snake_case JSON keys, with a default
 * for every field.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

data class DmMessage(
    @SerializedName("id")              val id:              Int = 0,
    @SerializedName("conversation_id") val conversationId:  Int = 0,
    @SerializedName("sender_id")       val senderId:        Int = 0,
    @SerializedName("content")         val content:         String? = null,
    @SerializedName("type")            val type:            String = "text",
    @SerializedName("is_read")         val isRead:          Boolean = false,
    @SerializedName("created_at")      val createdAt:       String = ""
)
