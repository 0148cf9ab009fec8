/*
 * Plays video with an ExoPlayer and IMA ads, shown in a PlayerView that exists only while a
 * container is attached. Preparing an item builds one media source with the item's ad tag and the
 * ads loader, then pushes ad markers and the controller setting to the view when there is one.
 * Attaching creates a view bound to the player and applies the current item's markers; detaching
 * unbinds and drops it. Player state, play-when-ready changes, errors and IMA start, skip and
 * click events are reported through the base class.
 */
package com.calravel.player.local

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.PlayerView
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.calravel.commons.android.app.BaseApp
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayer.Companion.INDEX_UNSET
import com.calravel.player.SbtPlayer.Companion.VIEW_TAG_CONTAINER_LISTENER
import com.calravel.player.SbtPlayer.Companion.VIEW_TAG_TOP_PANEL_VIEW
import com.calravel.player.SbtPlayerException
import com.calravel.player.base.SbtPlayerBase
import com.calravel.player.util.ExoPlayers
import java.util.Objects

internal open class SbtPlayerExoVideo : SbtPlayerBase() {
    companion object {

        private const val TAG = "SbtPlayerExoVideo"


        /**
         * Falls back to a user agent built from the app context under the name SbtPlayer when none
         * is configured or it is empty.
         */
        internal fun getUserAgent(): String {
            val userAgent = SbtPlayer.GlobalConfig.userAgent
            return if (userAgent.isNullOrEmpty()) Util.getUserAgent(BaseApp.getInstance()!!, "SbtPlayer") else userAgent
        }

        internal fun createExoPlayer(context: Context): ExoPlayer = ExoPlayer.Builder(context).build()

        /**
         * Array of the given length with every entry true; e.g. trueArray(2) gives [true, true].
         */
        internal fun trueArray(length: Int) = BooleanArray(length).apply { fill(true) }
    }

    /**
     * Stored so a view attached later receives the same setting through prepareVideoView.
     */
    private var useController: Boolean = true
    private val context = BaseApp.getInstance()!!
    private val exo = createExoPlayer(context).apply { addListener(ExoPlayerListener()) }
    private var playerView: PlayerView? = null
    /**
     * IMA events with no mapping convert to null and are dropped; the loader is bound to exo here,
     * before any media source uses it.
     */
    private val adsLoader = ImaAdsLoader.Builder(context)
        .setAdEventListener { adEvent: AdEvent ->
            val sbtAdEvent = ImaExt.convertEvent(adEvent, exo)
            if (sbtAdEvent != null) reportAdEvent(sbtAdEvent)
        }
        .build().also { it.setPlayer(exo) }

    override fun setUseController(useController: Boolean) {
        this.useController = useController
        playerView?.setUseController(useController)
    }

    override val timeToLive: Long get() = 0L

    override fun seekTo(ms: Long) = exo.seekTo(ms)

    override val bufferDuration: Long get() = 0L

    override val position: Long get() = exo.currentPosition

    override val duration: Long get() = exo.duration

    override val loadingPercentage: Int get() = exo.bufferedPercentage

    override fun onItemPrepared(index: Int, item: SbtMediaItem, shouldPlay: Boolean) {
        // A null resolvedUri throws a NullPointerException before the player is touched.
        val uri = Objects.requireNonNull(item.resolvedUri)
        val meter = ExoPlayers.createExoBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(context, getUserAgent(), meter)
        val source: MediaSource = ExoPlayers.createMediaSource(dataSourceFactory, uri, playerView, adsLoader, item.adTagUri)
        exo.setMediaSource(source)
        exo.prepare()
        // Runs after prepare, so markers are applied only if a view is attached; otherwise
        // doInternalViewAttach applies them later.
        prepareVideoView(item)
        if (shouldPlay) exo.playWhenReady = true
    }

    override fun doPause() {
        exo.playWhenReady = false
    }

    override fun doPlay() {
        exo.playWhenReady = true
    }

    override fun doStop() {
        exo.stop()
    }

    /**
     * The ads loader is released before the player it is bound to.
     */
    override fun release() {
        adsLoader.release()
        exo.release()
    }

    override fun doInternalViewAttach(context: Context, container: ViewGroup) {
        val newPlayerView = PlayerView(context)
        newPlayerView.player = exo
        val currentItemOrNull = if (currentItemIndex == INDEX_UNSET) null else currentItem
        // The new view is taken first, so the markers land on it.
        playerView = newPlayerView
        prepareVideoView(currentItemOrNull)
        // Index 0 places the view behind the container's other children, and -1 for both sizes
        // fills the container.
        container.addView(newPlayerView, 0, ViewGroup.LayoutParams(-1, -1))
        // The click listener and top panel view come from tags set on the container, and either
        // may be null.
        newPlayerView.setOnClickListener(container.getTag(VIEW_TAG_CONTAINER_LISTENER) as View.OnClickListener?)
        newPlayerView.setTag(VIEW_TAG_TOP_PANEL_VIEW, container.getTag(VIEW_TAG_TOP_PANEL_VIEW))
    }

    override fun doInternalViewDetach(container: ViewGroup) {
        val playerView = this.playerView ?: return
        // This unbinds the player before removing the view, so the detached view no longer renders
        // it. The field is cleared so the detached view is no longer used.
        playerView.player = null
        container.removeView(playerView)
        this.playerView = null
    }

    private fun prepareVideoView(item: SbtMediaItem?) {
        val playerView: PlayerView = playerView ?: return
        if (item == null) return
        val adGroupMarkers: LongArray? = item.sbtMediaInfo.adGroupMarkers
        // The second array marks each extra marker as played, so every marker from the item shows
        // as played; null markers clear both arrays.
        playerView.setExtraAdGroupMarkers(
            adGroupMarkers,
            if (adGroupMarkers == null) null else trueArray(adGroupMarkers.size)
        )
        playerView.useController = useController
    }

    private inner class ExoPlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_IDLE -> Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_IDLE")
                Player.STATE_READY -> {
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_READY")
                    syncWithInternalPlayWhenReady(exo.playWhenReady)
                    reportReady()
                }
                // Buffering is reported as preparing, both on first load and on rebuffering.
                Player.STATE_BUFFERING -> reportPreparing()
                Player.STATE_ENDED -> {
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_ENDED")
                    reportEnded()
                }
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (exo.playbackState == Player.STATE_READY) {
                syncWithInternalPlayWhenReady(playWhenReady)
                reportReady(playWhenReady)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Errors are only wrapped and reported; nothing here retries.
            reportError(SbtPlayerException(error))
        }
    }

}
