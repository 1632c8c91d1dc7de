/*
 * Holds one feed post as decoded from JSON by Gson, with defaults covering any missing field. It
 * also picks which attached video to show: the single video object is checked first, then the
 * videos list. videoDebugSummary reports that choice.
 */
package com.telrevel.kad.data.model

import com.google.gson.annotations.SerializedName

data class Post(
    @SerializedName("id")           val id: Int = 0,
    @SerializedName("content")      val content: String = "",
    @SerializedName("post_type")    val postType: String = "text",
    @SerializedName("username")     val username: String = "",
    @SerializedName("avatar")       val avatarUrl: String? = null,
    @SerializedName("like_count")   val likeCount: Int = 0,
    @SerializedName("comment_count") val commentCount: Int = 0,
    @SerializedName("liked_by_me")  val likedByMe: Boolean = false,
    @SerializedName("created_at")   val createdAt: String = "",
    @SerializedName("last_activity_at") val lastActivityAt: String? = null,
    @SerializedName("chatter_id")   val chatterId: Int = 0,
    @SerializedName("has_images")   val hasImages: Int = 0,
    @SerializedName("images")       val images: List<PostImage> = emptyList(),
    @SerializedName("video")        val video: PostVideo? = null,
    @SerializedName("videos")       val videos: List<PostVideo> = emptyList()
) {
    /**
     * The single video goes ahead of the list, and the first entry with a non-blank trimmed video
     * or thumbnail path wins. For example, a video with only blank paths plus videos=[v2 with
     * thumb_path] yields v2. Returns null when none qualify.
     */
    val primaryVideo: PostVideo?
        get() = (listOfNotNull(video) + videos).firstOrNull {
            !it.resolvedVideoPath.isNullOrBlank() || !it.resolvedThumbnailPath.isNullOrBlank()
        }

    fun videoDebugSummary(): String {
        val selectedVideo = primaryVideo
        // The trim() call binds only to the last string, so it strips the trailing space left when
        // no video was selected.
        return "postId=$id postType=$postType hasVideoObject=${video != null} " +
            "videosSize=${videos.size} " +
            "selectedPrimaryVideo=${selectedVideo != null} ${selectedVideo?.debugSummary() ?: ""}".trim()
    }
}
