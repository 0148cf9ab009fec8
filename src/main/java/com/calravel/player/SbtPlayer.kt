/*
 * Defines the contract for a media player that plays a source of one or more items and reports its
 * progress to listeners. Callers register Listener objects, hand a source to one of the prepare
 * overloads, then steer playback through play-when-ready, seeking and item navigation, reading
 * state back through properties. TIME_UNSET and INDEX_UNSET mark absent values. GlobalConfig holds
 * process-wide factory lambdas that turn a Context into a player, and the companion supplies a
 * no-op EMPTY player plus bulk listener helpers.
 */
package com.calravel.player

import android.content.Context
import android.view.ViewGroup
import androidx.media3.exoplayer.ExoPlayer
import com.calravel.player.base.SbtPlayerEmpty
import com.calravel.player.live.SbtPlayerExoAudioLive
import com.calravel.player.local.SbtPlayerExoAudioOnDemand
import com.calravel.player.stream.icy.OnIcyMetadataListener

/**
 * A high level player interface with events. Can play
 * [com.calravel.player.SbtMediaSource] which may contain one or more [com.calravel.player.SbtMediaItem]s.
 */
interface SbtPlayer {
    val playbackState: PlaybackState
    val position: Long
    val duration: Long
    val bufferDuration: Long
    val timeToLive: Long
    /**
     * EMPTY reports INDEX_UNSET (-1) here, so -1 reads as no current item rather than a real
     * position.
     */
    val currentItemIndex: Int
    fun addPlayerListener(listener: Listener)
    val loadingPercentage: Int
    val mediaSource: SbtMediaSource?

    fun hasNext(): Boolean
    fun hasPrevious(): Boolean

    val isPaused: Boolean
    val isPlayWhenReady: Boolean
    val isPlaying: Boolean

    val isPreparing: Boolean

    @Deprecated(message = "extra entity")
    fun isStarted(): Boolean
    operator fun next()
    fun prepare(source: SbtMediaSource)
    fun prepare(
        source: SbtMediaSource,
        itemIndex: Int
    )

    fun prepare(
        source: SbtMediaSource,
        resetPosition: Boolean
    )

    fun previous()
    fun removePlayerListener(listener: Listener)
    fun seekTo(pos: Long)
    fun seekToItem(index: Int)
    fun setIcyMetaDataListener(listener: OnIcyMetadataListener?)
    fun setPlayWhenReady(playWhenReady: Boolean)
    fun setUseController(useController: Boolean)
    fun setVisualOutContainer(visualOutContainer: ViewGroup?)
    fun stop()

    /** Frees what the player holds; a released player is not used again. */
    fun release() = Unit

    enum class PlaybackState {
        IDLE,
        PREPARING,
        READY,
        ENDED
    }

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface Listener {
        fun onError(error: SbtPlayerException) = Unit

        fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) = Unit
        fun onItemTransition(src: SbtMediaSource, item: SbtMediaItem, index: Int) = Unit
        fun onAdEvent(adEvent: AdEvent) = Unit
    }


    /**
     * Pairs what happened to an ad (start, skip, click) with where the ad sits (pre, mid, post).
     */
    class AdEvent(val eventType: EventType, val adType: AdType) {

        enum class EventType {
            START, SKIP, CLICK
        }

        enum class AdType {
            PRE, MID, POST
        }
    }

    object GlobalConfig {

        @JvmField
        var userAgent: String? = null
        @JvmField
        var youtubeDevKey: String? = null
        @JvmField
        var useCastRemoteFlag = false
        /**
         * By default builds a stock ExoPlayer from the given Context; assigning a new lambda
         * changes every player created afterwards.
         */
        @JvmField
        var internalOnDemandExoPlayerFactory: (Context) -> ExoPlayer = { context ->
            ExoPlayer.Builder(context).build()
        }

        /**
         * This and SBT_PLAYER_TWEAKED_FACTORY build the same live player type and ignore the
         * Context; they differ only in the Boolean passed, true here and false there.
         */
        val SBT_PLAYER_FACTORY: (Context) -> SbtPlayer = {
            SbtPlayerExoAudioLive(true)
        }

        val EXO_PLAYER_FACTORY: (Context) -> SbtPlayer = {
            SbtPlayerExoAudioOnDemand(it)
        }
        /**
         * This is the default value of sbtPlayerFactoryForLive, so live players start out built
         * with false.
         */
        val SBT_PLAYER_TWEAKED_FACTORY: (Context) -> SbtPlayer = {
            SbtPlayerExoAudioLive(false)
        }

        /**
         * Factory used to create players for live streams.
         *
         * @see SbtPlayer.GlobalConfig.internalOnDemandExoPlayerFactory
         */
        @JvmField
        var sbtPlayerFactoryForLive: (Context) -> SbtPlayer = SBT_PLAYER_TWEAKED_FACTORY
    }

    companion object {
        /**
         * A single shared instance that ignores every command and reports unset values.
         */
        val EMPTY: SbtPlayer = SbtPlayerEmpty
        val VIEW_TAG_TOP_PANEL_VIEW = R.id.view_tag_top_panel_view
        val VIEW_TAG_CONTAINER_LISTENER = R.id.view_tag_container_listener
        /**
         * Both sentinels are -1; for example EMPTY returns position = -1 and currentItemIndex =
         * -1.
         */
        const val INDEX_UNSET = -1
        const val TIME_UNSET: Long = -1L

        /**
         * Adds each listener in list order; an empty list does nothing, and duplicates are passed
         * on unchanged, so their handling is up to addPlayerListener.
         */
        fun SbtPlayer.addPlayerListeners(list: List<Listener>) {
            list.forEach { this.addPlayerListener(it) }
        }

        fun SbtPlayer.removePlayerListeners(list: List<Listener>) {
            list.forEach { this.removePlayerListener(it) }
        }
    }
}
