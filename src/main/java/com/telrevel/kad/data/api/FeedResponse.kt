/*
 * Holds one page of feed posts, with a cursor for asking for the next page.
 */
package com.telrevel.kad.data.api

import com.google.gson.annotations.SerializedName
import com.telrevel.kad.data.model.Post

data class FeedResponse(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("posts") val posts: List<Post>? = null,
    @SerializedName("next_cursor") val nextCursor: Int? = null,
    @SerializedName("error") val error: String? = null
)
