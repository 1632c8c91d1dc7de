package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName

/**
 * Both directions of a block between the caller and target_id.
 */
data class BlockStatusResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("blocked_by_me") val blockedByMe: Boolean = false,
    @SerializedName("has_blocked_me") val hasBlockedMe: Boolean = false,
    @SerializedName("error") val error: String? = null
)
