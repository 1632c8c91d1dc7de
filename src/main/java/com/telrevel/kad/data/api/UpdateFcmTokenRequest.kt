package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request to update FCM token
 */
data class UpdateFcmTokenRequest(
    @SerializedName("fcm_token") val fcmToken: String
)
