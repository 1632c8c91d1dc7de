/*
 * Describes one conversation row: the other participant, a preview of the latest message and
 * separate counters for my side, their side and unread messages.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Message text, type and timestamp stay nullable raw strings and lastSenderId is nullable, so a
 * conversation with no messages still parses; missing counts default to zero and a missing
 * username to empty.
 */
data class Conversation(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("other_id") val otherId: Int = 0,
    @SerializedName("other_username") val otherUsername: String = "",
    @SerializedName("other_avatar") val otherAvatar: String? = null,
    @SerializedName("last_message") val lastMessage: String? = null,
    @SerializedName("last_message_type") val lastMessageType: String? = null,
    @SerializedName("last_message_at") val lastMessageAt: String? = null,
    @SerializedName("last_sender_id") val lastSenderId: Int? = null,
    @SerializedName("my_message_count") val myMessageCount: Int = 0,
    @SerializedName("their_message_count") val theirMessageCount: Int = 0,
    @SerializedName("my_request_count") val myRequestCount: Int = 0,
    @SerializedName("unread_count") val unreadCount: Int = 0
)
