/*
 * Refreshes the player notification for a station. It shows the song when a song is given and the
 * player is in live mode; otherwise it shows a blank entry with the playlist thumbnail.
 */
package com.calravel.pma.feature.nowplaying.data

import com.google.common.base.Strings
import com.calravel.App
import com.calravel.pma.feature.player.NotificationHelper
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.pma.feature.player.interactor.GetSubtitleForLiveMediaPlaybackNotification

private const val TAG = "Notification/Update"

fun updateNotification(stationId: Int, song: SongInfo?) {
    val audio = App.getAudioService() as PlayerImpl
    val helper: NotificationHelper = audio.notificationHelper
    val station = audio.station ?: return
    // Skips updates for any other station, and skips them whenever the player is neither paused
    // nor playing.
    if (station.id != stationId || !(audio.isPaused || audio.isPlaying)) return

    if (song != null && audio.isLiveMode) {
        helper.update(
                song.trackName,
                GetSubtitleForLiveMediaPlaybackNotification(audio),
                Strings.nullToEmpty(song.thumbnailUrl),
                audio.isPlaying)
    } else {
        // A missing overlay falls back to an empty thumbnail, and null is passed for the playing
        // flag.
        val thumbnail = getPlaylistThumbnailElementOverlayOptional(station)?.value
                ?: ""
        helper.update(
                "",
                "",
                thumbnail,
                null)
    }
}
