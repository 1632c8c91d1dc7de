/*
 * Bundles a processed video's source Uri, compressed and thumbnail files, and metadata, and
 * exposes the thumbnail as a file Uri for previews.
 */
package com.telrevel.kad.media

import android.net.Uri
import java.io.File

data class ProcessedVideoDraft(
    val sourceUri: Uri,
    val compressedFile: File,
    val thumbnailFile: File,
    val durationSeconds: Int,
    val width: Int,
    val height: Int,
    val fileSizeBytes: Long,
    val mimeType: String
) {
    val previewUri: Uri
        get() = Uri.fromFile(thumbnailFile)
}
