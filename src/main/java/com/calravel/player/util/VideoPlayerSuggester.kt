package com.calravel.player.util

import com.calravel.player.SbtPlayer
import com.calravel.player.local.SbtPlayerExoVideo
import com.calravel.player.local.SbtPlayerYoutubeIframe

/** Picks the player for a video URL: YouTube's own player for YouTube videos, ExoPlayer for the rest. */
object VideoPlayerSuggester {
    fun resolve(url: String): SbtPlayer =
        if (Youtube.findYoutubeId(url) != null) SbtPlayerYoutubeIframe() else SbtPlayerExoVideo()
}
