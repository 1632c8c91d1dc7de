package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request to unblock a user
 */
data class UnblockUserRequest(
    @SerializedName("blocked_id") val blockedId: Int
)
