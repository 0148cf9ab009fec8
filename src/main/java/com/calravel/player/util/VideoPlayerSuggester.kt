package com.calravel.player.util

import com.calravel.common.vimeo.Vimeo
import com.calravel.player.SbtPlayer
import com.calravel.player.local.SbtPlayerExoVideo
import com.calravel.player.local.SbtPlayerVimeo
import com.calravel.player.local.SbtPlayerYoutubeIframe

/**
 * Picks the player for a video URL: YouTube's own player for YouTube videos, the Vimeo player
 * (which looks up the video's file) for Vimeo player URLs, ExoPlayer for the rest.
 */
object VideoPlayerSuggester {
    fun resolve(url: String): SbtPlayer = when {
        // The first match wins, and each call returns a new player.
        Youtube.findYoutubeId(url) != null -> SbtPlayerYoutubeIframe()
        Vimeo.isVimeoPlayerUrl(url) -> SbtPlayerVimeo()
        else -> SbtPlayerExoVideo()
    }
}
