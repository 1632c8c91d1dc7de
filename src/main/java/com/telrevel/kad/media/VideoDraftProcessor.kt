package com.telrevel.kad.media

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

/**
 * Turns a picked video into the [ProcessedVideoDraft] a video post uploads. The file is copied
 * into the app's cache as it is, since re-encoding would need the device's video codecs; its
 * duration, size, type and a thumbnail frame are read with MediaMetadataRetriever.
 * Blocking: call it off the main thread.
 */
object VideoDraftProcessor {

    fun process(context: Context, uri: Uri): ProcessedVideoDraft {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            fun number(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            val mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                ?: context.contentResolver.getType(uri)
                ?: "video/mp4"
            val frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                ?: throw IOException("No frame could be read from the video.")

            val stamp = System.currentTimeMillis()
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "mp4"
            val videoFile = File(context.cacheDir, "post_video_$stamp.$extension")
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IOException("The video could not be opened.")
            input.use { source -> videoFile.outputStream().use { source.copyTo(it) } }

            val thumbnailFile = File(context.cacheDir, "post_video_thumb_$stamp.jpg")
            thumbnailFile.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 85, it) }

            return ProcessedVideoDraft(
                sourceUri = uri,
                compressedFile = videoFile,
                thumbnailFile = thumbnailFile,
                durationSeconds = ((number(MediaMetadataRetriever.METADATA_KEY_DURATION) + 500) / 1000).toInt(),
                width = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                height = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
                fileSizeBytes = videoFile.length(),
                mimeType = mimeType
            )
        } finally {
            retriever.release()
        }
    }
}
