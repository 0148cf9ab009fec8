/*
 * Exposes a PMA Player to a Media3 session as a SimpleBasePlayer, so session clients can see and
 * drive its playback. Media3 reads everything through getState. Each call rebuilds the commands,
 * position, playback state and one-item playlist from the wrapped player and
 * LegacyNotificationUpdateChannelData. A state-change callback and postMediaInfo call
 * invalidateState to make Media3 query again. Play, pause, stop and set-media requests are
 * forwarded to the player or to PmaMediaUriDispatcher.
 */
package com.calravel.pma.feature.player.service.media3

import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.SimpleBasePlayer
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.calravel.player.SbtPlayer
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import com.calravel.pma.feature.player.service.LegacyNotificationUpdateChannelData
import androidx.media3.common.Player as Media3Player

/**
 * Provides PMA applications state (both basic playback controls and queryable or observable state) to the Media3
 * session and (by proxy) to external service clients.
 */
class PmaPlayerWrapper(
    private val pmaPlayer: Player,
    private val pmaMediaUriDispatcher: PmaMediaUriDispatcher,
) : SimpleBasePlayer(Looper.getMainLooper()) {

    /**
     * Set only by handleSetMediaItems; while it is null, getState reports STATE_IDLE and no
     * playlist, whatever the wrapped player is doing.
     */
    private var mediaItem: MediaItem? = null

    init {
        // Without this callback Media3 would keep its cached State, and session clients would not
        // see playback state or play-when-ready changes.
        pmaPlayer.addCallback(object : Player.Callback {
            override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
                invalidateState()
            }
        })
    }

    /**
     * Call after LegacyNotificationUpdateChannelData changes, because metadata is read only when
     * getState runs again.
     */
    fun postMediaInfo() = invalidateState()

    override fun getState(): State {
        val isLiveContent = pmaPlayer.isLiveMode
        val isPlayingHls = CanSeekCurrentLiveContentUseCase.isPlayingHls(pmaPlayer)
        // This equals !isLiveContent || !isPlayingHls, so seek back and forward are offered for
        // on-demand content and for live content not played as HLS, and withheld only for live
        // HLS.
        val isSeekablePlayback = (isLiveContent && !isPlayingHls) || !isLiveContent
        val availableCommands = Media3Player.Commands.Builder()
            .addAll(
                Media3Player.COMMAND_PLAY_PAUSE,
                Media3Player.COMMAND_SET_MEDIA_ITEM,
                Media3Player.COMMAND_STOP,
                Media3Player.COMMAND_GET_MEDIA_ITEMS_METADATA
            )
            .addIf(Media3Player.COMMAND_GET_CURRENT_MEDIA_ITEM, true)
            .addIf(Media3Player.COMMAND_GET_TIMELINE, true)
            .addIf(Media3Player.COMMAND_SEEK_BACK, isSeekablePlayback)
            .addIf(Media3Player.COMMAND_SEEK_FORWARD, isSeekablePlayback)
            .addIf(Media3Player.COMMAND_SEEK_TO_NEXT, !isLiveContent)
            .addIf(Media3Player.COMMAND_SEEK_TO_PREVIOUS, !isLiveContent)
            .build()

        val playbackState = if (mediaItem == null) Media3Player.STATE_IDLE else pmaPlayer.playbackState.toAndroidxMedia3()
        return State.Builder()
            .setAvailableCommands(availableCommands)
            .setContentPositionMs(statePosition())
            .setPlaybackState(playbackState)
            .setSeekBackIncrementMs(10000L)
            .setSeekForwardIncrementMs(SKIP_INTERVAL_MS)
            .setPlayWhenReady(pmaPlayer.isPlayWhenReady, Media3Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
            .also { builder -> mediaItem?.let { builder.setPlaylist(listOf(it.toMediaItemData())) } }
            .build()
    }

    /**
     * Live mode reports TIME_UNSET, so Media3 gets no content position for it.
     */
    private fun statePosition() =
        if (pmaPlayer.isLiveMode) C.TIME_UNSET else pmaPlayer.position

    /**
     * Duration is TIME_UNSET in live mode and when the stored duration is null, zero or negative;
     * the artwork URL is parsed as a Uri only when present.
     */
    private fun MediaItem.toMediaItemData() =
        MediaItemData.Builder(mediaId)
            .setMediaItem(this)
            .setDurationUs(
                if (pmaPlayer.isLiveMode) C.TIME_UNSET
                else LegacyNotificationUpdateChannelData.duration?.takeIf { it > 0 } ?: C.TIME_UNSET,
            )
            .setIsSeekable(pmaPlayer.isOnDemandMode || pmaPlayer.isLiveMode && CanSeekCurrentLiveContentUseCase.isPlayingHls(pmaPlayer))
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(LegacyNotificationUpdateChannelData.title)
                    .setSubtitle(LegacyNotificationUpdateChannelData.text)
                    .setArtworkUri(LegacyNotificationUpdateChannelData.imageUrl?.let(Uri::parse)).build(),
            )
            .build()

    /**
     * Playback is started or paused synchronously, and an already completed future tells Media3
     * the change is done.
     */
    override fun handleSetPlayWhenReady(playWhenReady: Boolean) =
        if (playWhenReady) pmaPlayer.playOrResume().let { Futures.immediateVoidFuture() }
        else pmaPlayer.pause().let { Futures.immediateVoidFuture() }

    /**
     * Only the first item is kept and requested by its mediaId; startIndex and startPositionMs are
     * ignored, and an empty list makes first() throw.
     */
    override fun handleSetMediaItems(mediaItems: List<MediaItem>, startIndex: Int, startPositionMs: Long) =
        mediaItems.first().also { mediaItem = it }.let {
            val future = pmaMediaUriDispatcher.requestPlaybackForIdAsFuture(it.mediaId)
            // The executor runs each command inline, so the dispatcher's result is run on
            // whichever thread completes the future, and the returned future completes once that
            // run() returns.
            Futures.transform(future, { it.run() }, { command -> command.run() })
        }

    override fun handleStop() =
        pmaPlayer.stop().let { Futures.immediateVoidFuture() }

    /**
     * PREPARING maps to STATE_BUFFERING; the other three states map to the Media3 states of the
     * same name.
     */
    private fun SbtPlayer.PlaybackState.toAndroidxMedia3() = when (this) {
        SbtPlayer.PlaybackState.IDLE -> Media3Player.STATE_IDLE
        SbtPlayer.PlaybackState.PREPARING -> Media3Player.STATE_BUFFERING
        SbtPlayer.PlaybackState.READY -> Media3Player.STATE_READY
        SbtPlayer.PlaybackState.ENDED -> Media3Player.STATE_ENDED
    }

    private companion object {
        const val SKIP_INTERVAL_MS = 30000L
    }
}
