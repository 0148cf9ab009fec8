package com.calravel.pma.feature.player.interactor

import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.player.Player

/**
 * The second line of the live playback notification: the artist of the song now playing, or the
 * station's name when no artist is known.
 */
object GetSubtitleForLiveMediaPlaybackNotification {
    operator fun invoke(player: Player): String? {
        // No station means no subtitle.
        val station = player.station ?: return null
        // An empty artist name counts as unknown, so the station name is shown.
        return NowPlayingService.getMostRecentSongOrNull(station)?.artistName?.takeIf { it.isNotEmpty() }
            ?: station.name
    }
}
