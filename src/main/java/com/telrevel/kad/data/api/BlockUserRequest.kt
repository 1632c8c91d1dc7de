package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request to block a user
 */
data class BlockUserRequest(
    @SerializedName("blocked_id") val blockedId: Int
)
