/*
 * Drives one shared ExoPlayer across feed rows so that at most one post's video plays at a time,
 * with each row acting as a VideoHost. The active post id, its URL, the host holding the player
 * and whether a first frame has rendered are shared by every method. play starts a new video or
 * resumes the current one, bind sets the right state on a recycled row, and onHostDetached and
 * stop tear playback down. Player callbacks switch the active host between thumbnail and playing
 * states. release must come last, since the player is unusable afterwards.
 */
package com.telrevel.kad.ui.feed

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class FeedVideoController(context: Context) {

    companion object {
        private const val TAG = "KAD_VIDEO_DEBUG"
    }

    interface VideoHost {
        val boundPostId: Int?
        fun attachPlayer(player: ExoPlayer)
        fun detachPlayer()
        fun showThumbnailState(animated: Boolean)
        fun showPlayingState(animated: Boolean)
    }

    /**
     * The application context keeps the player from holding on to a screen's context.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build().apply {
        // Each video plays once; no looping.
        repeatMode = Player.REPEAT_MODE_OFF
    }

    private var activePostId: Int? = null
    private var activeVideoUrl: String? = null
    private var activeHost: VideoHost? = null
    /**
     * Set true only when a frame renders, and reset on end, error or stop; it decides whether a
     * rebound host shows video or its thumbnail.
     */
    private var firstFrameRendered = false

    private val playerListener = object : Player.Listener {
        override fun onRenderedFirstFrame() {
            Log.d(TAG, "onRenderedFirstFrame activePostId=$activePostId")
            firstFrameRendered = true
            activeHost?.showPlayingState(animated = true)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            Log.d(TAG, "onPlaybackStateChanged activePostId=$activePostId state=$playbackState")
            if (playbackState == Player.STATE_ENDED) {
                // Rewind to the start, pause and bring the thumbnail back.
                player.seekTo(0)
                player.pause()
                firstFrameRendered = false
                activeHost?.showThumbnailState(animated = true)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e(TAG, "onPlayerError activePostId=$activePostId message=${error.message}")
            firstFrameRendered = false
            // The active post is kept, so a later play for it goes through the resume path, which
            // prepares the idle player again.
            activeHost?.showThumbnailState(animated = false)
        }
    }

    init {
        player.addListener(playerListener)
    }

    /** Rebinds the shared player to a newly-recycled ViewHolder if it was the active one. */
    fun bind(postId: Int, host: VideoHost) {
        // For example, a row that showed active post 5 and is rebound to post 9 stops playback;
        // any other row just resets.
        if (activePostId != postId) {
            // The active host rebound to another post no longer shows the video, so it stops.
            if (host === activeHost) stopActivePlayback()
            host.detachPlayer()
            host.showThumbnailState(animated = false)
            return
        }

        if (activeHost !== host) {
            // The old host lets go before the new one attaches, so the single player never renders
            // to two surfaces.
            activeHost?.detachPlayer()
            activeHost = host
        }

        if (firstFrameRendered) {
            host.showPlayingState(animated = false)
        } else {
            host.showThumbnailState(animated = false)
        }
        host.attachPlayer(player)
    }

    fun play(postId: Int, videoUrl: String, host: VideoHost) {
        Log.d(TAG, "play postId=$postId videoUrl=$videoUrl")

        // The same post with a different URL counts as a new video and starts over.
        if (activePostId != postId || activeVideoUrl != videoUrl) {
            stopActivePlayback()

            activePostId = postId
            activeVideoUrl = videoUrl
            activeHost = host
            firstFrameRendered = false

            // The thumbnail state detaches the player, so the host attaches it afterwards and the
            // thumbnail shows through until the first frame.
            host.showThumbnailState(animated = false)
            host.attachPlayer(player)
            player.setMediaItem(MediaItem.fromUri(Uri.parse(videoUrl)))
            player.prepare()
            player.playWhenReady = true
            return
        }

        // As in bind, the old host lets go before this one takes the player.
        if (activeHost !== host) activeHost?.detachPlayer()
        activeHost = host
        if (firstFrameRendered) {
            host.showPlayingState(animated = false)
        } else {
            host.showThumbnailState(animated = false)
        }
        host.attachPlayer(player)

        // After a playback error the player is idle and needs preparing again.
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.playWhenReady = true
        player.play()
    }

    fun onHostDetached(host: VideoHost) {
        // A row that is not the active one is reset without touching playback.
        if (host !== activeHost) {
            host.detachPlayer()
            host.showThumbnailState(animated = false)
            return
        }

        Log.d(TAG, "onHostDetached activePostId=$activePostId")
        stopActivePlayback()
    }

    fun stop() {
        Log.d(TAG, "stop activePostId=$activePostId")
        stopActivePlayback()
    }

    fun release() {
        Log.d(TAG, "release activePostId=$activePostId")
        stopActivePlayback()
        // The listener is removed before release so no further callbacks reach a host.
        player.removeListener(playerListener)
        player.release()
    }

    private fun stopActivePlayback() {
        // The host callbacks run before activeHost is nulled; after that they would reach nobody.
        activeHost?.detachPlayer()
        activeHost?.showThumbnailState(animated = false)

        activeHost = null
        activePostId = null
        activeVideoUrl = null
        firstFrameRendered = false

        // Stopping and clearing media leaves the player reusable, unlike release, so the next play
        // can set a fresh item.
        player.stop()
        player.clearMediaItems()
    }
}
