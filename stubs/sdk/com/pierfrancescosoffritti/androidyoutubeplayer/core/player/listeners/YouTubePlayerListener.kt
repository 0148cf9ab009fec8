// Stand-in for android-youtube-player: see PlayerConstants.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

interface YouTubePlayerListener {
    fun onReady(youTubePlayer: YouTubePlayer)
    fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState)
    fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError)
    fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float)
    fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float)
}

abstract class AbstractYouTubePlayerListener : YouTubePlayerListener {
    override fun onReady(youTubePlayer: YouTubePlayer) = Unit
    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) = Unit
    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerConstants.PlayerError) = Unit
    override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) = Unit
    override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) = Unit
}
