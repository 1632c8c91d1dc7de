/*
 * Describes one video attached to a post as decoded from JSON, and resolves which raw path fields
 * to use. Each resolved path falls back through several field names. debugSummary prints raw and
 * resolved values side by side.
 */
package com.telrevel.kad.data.model

import com.google.gson.annotations.SerializedName

data class PostVideo(
    @SerializedName("post_id")          val postId: Int? = null,
    @SerializedName("video_path")       val videoPath: String? = null,
    @SerializedName("thumbnail_path")   val thumbnailPath: String? = null,
    @SerializedName("thumb_path")       val thumbPath: String? = null,
    @SerializedName("full_path")        val fullPath: String? = null,
    @SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @SerializedName("width")            val width: Int = 0,
    @SerializedName("height")           val height: Int = 0,
    @SerializedName("file_size_bytes")  val fileSizeBytes: Long = 0,
    @SerializedName("mime_type")        val mimeType: String? = null
) {
    /**
     * Tries thumbnail_path, then thumb_path, then full_path, so full_path can serve as the
     * thumbnail.
     */
    val resolvedThumbnailPath: String?
        get() = thumbnailPath.orValidPath() ?: thumbPath.orValidPath() ?: fullPath.orValidPath()

    /**
     * Prefers video_path, falling back to full_path.
     */
    val resolvedVideoPath: String?
        get() = videoPath.orValidPath() ?: fullPath.orValidPath()

    fun debugSummary(): String =
        "rawThumbnailPath=$thumbnailPath rawThumbPath=$thumbPath rawFullPath=$fullPath " +
            "rawVideoPath=$videoPath resolvedThumbnailPath=$resolvedThumbnailPath " +
            "resolvedVideoPath=$resolvedVideoPath"

    /**
     * Trims the value and maps null, empty or whitespace-only input to null so the ?: chains skip
     * it; " a.mp4 " becomes "a.mp4".
     */
    private fun String?.orValidPath(): String? =
        this?.trim()?.takeIf { it.isNotBlank() }
}
