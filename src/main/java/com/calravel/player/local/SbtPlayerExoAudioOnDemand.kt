/*
 * Plays on-demand audio through an ExoPlayer taken from the global factory, turning its state
 * changes into the base player's reports. Preparing an item turns its resolved URIs into media
 * sources kept in sourcesToPlay, which prepareExoPlayer loads both on first prepare and on each
 * retry. A player error schedules a delayed re-prepare on the main thread at the failed window, up
 * to the configured attempt count per window, after which the item is reported ended. ICY metadata
 * found in the stream is parsed and forwarded to the listener when one is set.
 */
package com.calravel.player.local

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.media3.common.C
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSourceFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.calravel.commons.android.app.BaseApp
import com.calravel.commons.lang.MathUtils
import com.calravel.player.Config
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayer.Companion.INDEX_UNSET
import com.calravel.player.SbtPlayer.Companion.TIME_UNSET
import com.calravel.player.base.SbtPlayerBase
import com.calravel.player.stream.icy.IcyMetadataParser
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.player.util.ExoPlayers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

internal class SbtPlayerExoAudioOnDemand(private val context: Context) : SbtPlayerBase() {

    companion object {
        private val TAG = SbtPlayerExoAudioOnDemand::class.java.simpleName
    }

    private val exoPlayer: ExoPlayer = SbtPlayer.GlobalConfig.internalOnDemandExoPlayerFactory.invoke(context)
    private val exoPlayerListener = ExoPlayerListener()
    private var icyMetadataListener: OnIcyMetadataListener? = null
    /**
     * Kept between calls so a retry can reload the same sources; null when the item had no
     * resolved URIs.
     */
    private var sourcesToPlay: List<MediaSource>? = null
    private val config = Config.Builder().build()
    /**
     * Pending retry timer; disposed on stop so a retry scheduled before the stop does not prepare
     * the player again.
     */
    private var retryDisposable: Disposable? = null

    init {
        exoPlayer.addListener(exoPlayerListener)
    }

    override fun seekTo(pos: Long) {
        val duration = exoPlayer.duration
        // An unknown duration (C.TIME_UNSET) makes the upper bound equal to pos, so only negative
        // positions are clamped.
        val safePos = MathUtils.clamp(pos, 0, if (duration == C.TIME_UNSET) pos else duration)
        exoPlayer.seekTo(safePos)
    }

    override val position: Long get() = exoPlayer.currentPosition

    override val duration: Long get() {
        val duration = exoPlayer.duration
        return if (duration == C.TIME_UNSET) TIME_UNSET else duration
    }

    override val loadingPercentage: Int get() = exoPlayer.bufferedPercentage

    /**
     * Reports the full duration, so TIME_UNSET whenever the length is unknown.
     */
    override val bufferDuration: Long get() = duration

    override val timeToLive: Long get() = C.TIME_UNSET

    override fun setIcyMetaDataListener(listener: OnIcyMetadataListener?) {
        this.icyMetadataListener = listener
    }

    override fun onItemPrepared(index: Int, item: SbtMediaItem, shouldPlay: Boolean) {
        val dataSourceFactory = DefaultDataSourceFactory(context, SbtPlayer.GlobalConfig.userAgent, null)
        // With no resolved URIs sourcesToPlay becomes null, and prepareExoPlayer then only logs a
        // warning.
        sourcesToPlay = item.resolvedUris?.let { ExoPlayers.createMediaSources(dataSourceFactory, it) }
        prepareExoPlayer(shouldPlay, INDEX_UNSET)
    }

    override fun doPause() {
        exoPlayer.playWhenReady = false
    }

    override fun doPlay() {
        exoPlayer.playWhenReady = true
    }

    /**
     * The listener is off during stop and the reset to the default position, so callbacks raised
     * by these calls are not reported; it is re-added so later playback is tracked.
     */
    override fun doStop() {
        retryDisposable?.dispose()
        exoPlayer.removeListener(exoPlayerListener)
        exoPlayer.stop()
        exoPlayer.seekToDefaultPosition()
        exoPlayer.addListener(exoPlayerListener)
    }

    override fun release() = exoPlayer.release()

    /**
     * INDEX_UNSET leaves ExoPlayer at its default start; a retry passes the failed window index so
     * playback restarts at that window's default position rather than the first one.
     */
    private fun prepareExoPlayer(shouldPlay: Boolean, windowIndex: Int) {
        val mediaSources = sourcesToPlay
        if (mediaSources != null) {
            exoPlayer.playWhenReady = shouldPlay
            exoPlayer.setMediaSources(mediaSources)
            if (windowIndex != INDEX_UNSET)
                exoPlayer.seekToDefaultPosition(windowIndex)
            exoPlayer.prepare()
        } else {
            Log.w(TAG, "prepareExoPlayer: no sources to play")
        }
    }

    private inner class ExoPlayerListener : Player.Listener {

        /**
         * Window index that last failed, and how many errors beyond the first it has had; neither
         * is reset by successful playback, so later errors on the same window keep counting.
         */
        private var indexUnderError = INDEX_UNSET
        private var errorCount = 0

        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_IDLE -> Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_IDLE")
                Player.STATE_READY -> {
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_READY")
                    reportReady()
                }
                Player.STATE_BUFFERING -> Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_BUFFERING")
                Player.STATE_ENDED -> {
                    Log.d(TAG, "onPlayerStateChanged(): playbackState Changed to STATE_ENDED")
                    reportEnded()
                }
            }
        }

        /**
         * Only reported while ready, so play or pause toggled during buffering is reported by the
         * later READY transition instead.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            if (exoPlayer.playbackState == Player.STATE_READY) reportReady(playWhenReady)
        }

        /**
         * With maxRetryAttemptsCount of 3, the first error on a window sets the count to 0 and
         * schedules a retry, the next two raise it to 1 and 2 with retries, and the fourth reaches
         * 3, resets the count and reports the item ended.
         */
        override fun onPlayerError(error: PlaybackException) {
            val indexToResume = exoPlayer.currentWindowIndex
            if (indexToResume == indexUnderError) {
                errorCount++
            } else {
                Log.i(TAG, "Recovery: first error for this index: $indexToResume")
                errorCount = 0
                indexUnderError = indexToResume
            }
            if (errorCount < config.maxRetryAttemptsCount) {
                // The timer fires off the main thread, so observeOn moves the re-prepare to the
                // main thread where the player is used; each new error overwrites the stored
                // disposable.
                retryDisposable = Completable.timer(config.timeToWaitBeforeConnectionRetry, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { prepareExoPlayer(true, indexToResume) }
            } else {
                errorCount = 0
                reportEnded()
            }
        }

        private fun showToastError(error: PlaybackException) {
            Toast.makeText(BaseApp.getInstance(), """
                        $TAG
                        Error: ${error.message}
                        """.trimIndent(), Toast.LENGTH_SHORT).show()
        }

        override fun onMetadata(metadata: Metadata) {
            val listener = icyMetadataListener
            if (listener != null) findAndPushIcyMetadata(listener, metadata)
        }

        /**
         * Entries that are not IcyInfo are skipped; each IcyInfo is parsed from its raw text and
         * pushed in metadata order.
         */
        private fun findAndPushIcyMetadata(target: OnIcyMetadataListener, metadata: Metadata) {
            (0 until metadata.length())
                    .map { i: Int -> metadata[i] }
                    .filterIsInstance<IcyInfo>()
                    .map { icyInfo: IcyInfo -> IcyMetadataParser.parse(icyInfo.rawMetadata) }
                    .forEach { icyMetadata -> target.onMetadata(icyMetadata) }
        }
    }

}
