package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName
import com.telrevel.kad.data.model.Notification

// ── Notifications ─────────────────────────────────────────────────────────────

data class NotificationResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("notifications") val notifications: List<Notification>? = null,
    @SerializedName("unread_count") val unreadCount: Int = 0,
    @SerializedName("error") val error: String? = null
)
