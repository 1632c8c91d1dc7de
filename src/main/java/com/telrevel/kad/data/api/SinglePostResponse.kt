/*
 * Gson reply holding one Post under the post key, with a success flag and optional error.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName
import com.telrevel.kad.data.model.Post

data class SinglePostResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("post") val post: Post? = null,
    @SerializedName("error") val error: String? = null
)
