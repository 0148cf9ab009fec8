/*
 * Drives YouTube's iframe player, which exists only inside a YouTubePlayerView that
 * doInternalViewAttach adds. Two things must be in place before anything plays: the video id set
 * by onItemPrepared and the YouTubePlayer handed over in onReady. open runs from both sides and
 * loads once the second one arrives. Player states map to the base class's ready, preparing and
 * ended reports, and position and duration come from the seconds the listener stores as the player
 * reports them.
 */
package com.calravel.player.local

import android.content.Context
import android.view.ViewGroup
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.player.base.SbtPlayerBase
import com.calravel.player.util.Youtube
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/**
 * Plays a YouTube video in YouTube's iframe player, which lives in a view: nothing plays until a
 * visual out container is set. Player errors carry their [YtError] as the exception's details.
 */
class SbtPlayerYoutubeIframe : SbtPlayerBase() {

    private var view: YouTubePlayerView? = null
    private var ytPlayer: YouTubePlayer? = null
    private var videoId: String? = null
    /**
     * The last reported playback position in seconds; a reopened video also starts here.
     */
    private var second = 0f
    /**
     * The video duration in seconds; 0 until the player reports it.
     */
    private var seconds = 0f

    private val ytListener = object : AbstractYouTubePlayerListener() {
        override fun onReady(youTubePlayer: YouTubePlayer) {
            ytPlayer = youTubePlayer
            // The video may have been prepared before the view's player was ready.
            open()
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
            when (state) {
                PlayerConstants.PlayerState.PLAYING, PlayerConstants.PlayerState.PAUSED, PlayerConstants.PlayerState.VIDEO_CUED -> {
                    // The base's play-when-ready follows the player's actual state: PLAYING sets
                    // it true, while PAUSED or VIDEO_CUED set it false.
                    syncWithInternalPlayWhenReady(state == PlayerConstants.PlayerState.PLAYING)
                    reportReady()
                }
                PlayerConstants.PlayerState.BUFFERING -> reportPreparing()
                PlayerConstants.PlayerState.ENDED -> reportEnded()
                else -> Unit
            }
        }

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) {
            // convertToSbt turns the library's error into the exception's details object.
            reportError(SbtPlayerException("YouTube player error: $error", null, error.convertToSbt()))
        }

        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            this@SbtPlayerYoutubeIframe.second = second
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
            seconds = duration
        }
    }

    /**
     * Seconds to milliseconds: 12.5 s gives 12500.
     */
    override val position: Long get() = (second * 1000).toLong()
    /**
     * Reports TIME_UNSET until a duration above 0 arrives.
     */
    override val duration: Long get() = if (seconds > 0) (seconds * 1000).toLong() else SbtPlayer.TIME_UNSET
    override val bufferDuration: Long get() = 0L
    override val timeToLive: Long get() = 0L
    override val loadingPercentage: Int get() = 0

    override fun seekTo(pos: Long) {
        // Milliseconds to float seconds: 90500 gives 90.5.
        ytPlayer?.seekTo(pos / 1000f)
    }

    override fun onItemPrepared(index: Int, item: SbtMediaItem, playWhenReady: Boolean) {
        // A URI with no YouTube id reports an error and returns before the position is reset or
        // anything loads.
        videoId = Youtube.findYoutubeId(item.originalUri.toString())
            ?: return reportError(SbtPlayerException("Not a YouTube video: ${item.originalUri}"))
        second = 0f
        seconds = 0f
        open()
    }

    /** Loads (or, when not to play yet, cues) the video once both the video and the player are there. */
    private fun open() {
        val player = ytPlayer ?: return
        val id = videoId ?: return
        // loadVideo starts playback; cueVideo only readies the video at that second.
        if (isPlayWhenReady) player.loadVideo(id, second) else player.cueVideo(id, second)
    }

    override fun doPlay() {
        ytPlayer?.play()
    }

    override fun doPause() {
        ytPlayer?.pause()
    }

    override fun doStop() {
        ytPlayer?.pause()
        // Clearing the id keeps a later onReady from opening the stopped video.
        videoId = null
    }

    override fun doInternalViewAttach(context: Context, container: ViewGroup) {
        val newView = YouTubePlayerView(context)
        // Automatic initialization is off, so the initialize(ytListener) call below is what sets
        // up the player.
        newView.enableAutomaticInitialization = false
        // Index 0 places the video under the container's other children; -1 is MATCH_PARENT for
        // both width and height.
        container.addView(newView, 0, ViewGroup.LayoutParams(-1, -1))
        newView.initialize(ytListener)
        view = newView
    }

    override fun doInternalViewDetach(container: ViewGroup) {
        val oldView = view ?: return
        container.removeView(oldView)
        oldView.release()
        view = null
        // A new attach waits for onReady again, while videoId and second are kept, so the video
        // reopens at the same point.
        ytPlayer = null
    }
}
