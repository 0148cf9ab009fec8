// Stand-in for android-youtube-player (com.pierfrancescosoffritti.androidyoutubeplayer:core),
// which no registry here serves: the members the app calls. Its player (see YouTubePlayerView)
// loads nothing from YouTube; it follows the commands it is given and reports the states they lead to.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player

class PlayerConstants {
    enum class PlayerState { UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED }

    enum class PlayerError { UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER }
}
