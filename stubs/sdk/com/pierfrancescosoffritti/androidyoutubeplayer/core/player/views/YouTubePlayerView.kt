// Stand-in for android-youtube-player: see PlayerConstants. The view draws nothing; its player is
// ready once initialized and reports the state each command leads to (cue: VIDEO_CUED, load and
// play: PLAYING, pause: PAUSED, seek: the new second); a video id that is not 11 characters of
// [A-Za-z0-9_-] gives INVALID_PARAMETER_IN_REQUEST, as YouTube does.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener

class YouTubePlayerView(context: Context) : FrameLayout(context) {

    var enableAutomaticInitialization = true
    private val handler = Handler(Looper.getMainLooper())
    private var listener: YouTubePlayerListener? = null

    private val player = object : YouTubePlayer {
        private var videoId: String? = null

        override fun loadVideo(videoId: String, startSeconds: Float) = open(videoId, startSeconds, PlayerState.PLAYING)
        override fun cueVideo(videoId: String, startSeconds: Float) = open(videoId, startSeconds, PlayerState.VIDEO_CUED)
        override fun play() = state(PlayerState.PLAYING)
        override fun pause() = state(PlayerState.PAUSED)
        override fun seekTo(time: Float) = emit { it.onCurrentSecond(this, time) }

        private fun open(id: String, startSeconds: Float, state: PlayerState) {
            if (!id.matches(Regex("[A-Za-z0-9_-]{11}"))) return emit { it.onError(this, PlayerError.INVALID_PARAMETER_IN_REQUEST) }
            videoId = id
            seekTo(startSeconds)
            state(state)
        }

        private fun state(state: PlayerState) {
            if (videoId != null) emit { it.onStateChange(this, state) }
        }
    }

    fun initialize(youTubePlayerListener: YouTubePlayerListener) {
        listener = youTubePlayerListener
        emit { it.onReady(player) }
    }

    fun release() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    private fun emit(event: (YouTubePlayerListener) -> Unit) {
        handler.post { listener?.let(event) }
    }
}
