/*
 * Drives playback on a Cast receiver: each prepared item becomes a Cast load request, and the
 * receiver's status updates are turned back into the base player's ready, preparing, ended and
 * error reports. One RemoteMediaClient callback is registered when the object is built, and
 * release is the only place it is removed. Position and duration are read live from the client on
 * every access. Play, pause, stop and seek are passed straight to the client, with no local state
 * kept.
 */
package com.calravel.player.remote.cast

import com.calravel.commons.mediatypes.guessMediaType
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.base.SbtPlayerBase
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

/** Plays the items on a Cast receiver through its [RemoteMediaClient], reporting the receiver's states. */
internal class SbtPlayerCast(private val client: RemoteMediaClient) : SbtPlayerBase() {

    /**
     * Maps each status push to a state report. PLAYING and PAUSED both count as ready, with
     * playWhenReady set to match whichever one the receiver reports, so a pause made on the
     * receiver shows up here as a paused, ready player.
     */
    private val callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            when (client.playerState) {
                MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_PAUSED -> {
                    syncWithInternalPlayWhenReady(client.playerState == MediaStatus.PLAYER_STATE_PLAYING)
                    reportReady()
                }
                MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> reportPreparing()
                // An idle receiver reports only for FINISHED and ERROR. Any other idle reason
                // falls through without a report, so the last reported state stays in place.
                MediaStatus.PLAYER_STATE_IDLE -> when (client.idleReason) {
                    MediaStatus.IDLE_REASON_FINISHED -> reportEnded()
                    MediaStatus.IDLE_REASON_ERROR -> reportError("Cast receiver failed to play")
                }
            }
        }
    }

    /**
     * Registering in the constructor means status updates can arrive as soon as the object exists,
     * before any item is prepared.
     */
    init {
        client.registerCallback(callback)
    }

    override fun release() = client.unregisterCallback(callback)

    override val position: Long get() = client.approximateStreamPosition
    /**
     * A stream duration of zero or below becomes TIME_UNSET rather than a length, so 0 and -1 both
     * read as unknown.
     */
    override val duration: Long get() = client.streamDuration.takeIf { it > 0 } ?: SbtPlayer.TIME_UNSET
    /**
     * No separate buffer level is known, so the buffered end is taken to be the whole duration.
     */
    override val bufferDuration: Long get() = duration
    override val timeToLive: Long get() = SbtPlayer.TIME_UNSET
    override val loadingPercentage: Int get() = 0

    override fun seekTo(pos: Long) {
        client.seek(MediaSeekOptions.Builder().setPosition(pos).build())
    }

    override fun onItemPrepared(index: Int, item: SbtMediaItem, playWhenReady: Boolean) {
        // Uses the first Cast-specific URI when there is one, else the resolved URI, else the
        // item's original URI.
        val url = (item.resolvedUrisForCast?.firstOrNull() ?: item.resolvedUri ?: item.originalUri).toString()
        val info = item.sbtMediaInfo
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK).apply {
            info.title?.let { putString(MediaMetadata.KEY_TITLE, it) }
            info.subtitle?.let { putString(MediaMetadata.KEY_SUBTITLE, it) }
            info.imageUri?.let { addImage(WebImage(it)) }
        }
        val live = item.contentType == SbtMediaSource.ContentType.ITEM_LIVE
        // Live items go out with the live stream type and all others as buffered. The MIME type is
        // guessed from the URL, and audio/mpeg is used when no guess comes back.
        val media = MediaInfo.Builder(url)
            .setStreamType(if (live) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(guessMediaType(url)?.toString() ?: "audio/mpeg")
            .setMetadata(metadata)
            .build()
        // Autoplay carries playWhenReady, so a paused player loads the item without starting it.
        // The resulting state arrives later through the status callback.
        client.load(MediaLoadRequestData.Builder().setMediaInfo(media).setAutoplay(playWhenReady).build())
    }

    override fun doPlay() {
        client.play()
    }

    override fun doPause() {
        client.pause()
    }

    override fun doStop() {
        client.stop()
    }
}
