/*
 * Provides a player that accepts every SbtPlayer call and does nothing. Each query returns a fixed
 * idle answer: IDLE state, -1 for times and index, zero loading, a null source and false for every
 * flag, so callers can keep a non-null player without branching.
 */
package com.calravel.player.base

import android.view.ViewGroup
import com.calravel.player.SbtMediaSource
import com.calravel.player.SbtPlayer
import com.calravel.player.stream.icy.OnIcyMetadataListener

/**
 * Being an object, one instance is shared, and since it keeps no state one caller's calls cannot
 * change what another sees.
 */
object SbtPlayerEmpty : SbtPlayer {
    override val playbackState: SbtPlayer.PlaybackState get() = SbtPlayer.PlaybackState.IDLE
    /**
     * Times use TIME_UNSET (-1L) instead of 0 so a reader can tell no value apart from a real zero
     * position.
     */
    override val position: Long
        get() = SbtPlayer.TIME_UNSET
    override val duration: Long
        get() = SbtPlayer.TIME_UNSET
    override val bufferDuration: Long
        get() = SbtPlayer.TIME_UNSET

    override val timeToLive: Long
        get() = SbtPlayer.TIME_UNSET

    override val currentItemIndex: Int get() = SbtPlayer.INDEX_UNSET
    /**
     * Listeners are dropped, so one added here never receives a callback and removing it later has
     * nothing to undo.
     */
    override fun addPlayerListener(listener: SbtPlayer.Listener) = Unit
    override val loadingPercentage: Int get() = 0
    override val mediaSource: SbtMediaSource? get() = null

    /**
     * With no source both directions report false, matching next() and previous() doing nothing.
     */
    override fun hasNext(): Boolean = false

    override fun hasPrevious(): Boolean = false

    override val isPaused: Boolean get() = false

    override val isPlayWhenReady: Boolean get() = false

    override val isPlaying: Boolean get() = false

    override val isPreparing: Boolean get() = false

    override fun isStarted(): Boolean = false

    override fun next() = Unit

    /**
     * Every prepare overload ignores its source, so afterwards state stays IDLE and mediaSource
     * stays null.
     */
    override fun prepare(source: SbtMediaSource) = Unit

    override fun prepare(
        source: SbtMediaSource,
        itemIndex: Int
    ) = Unit

    override fun prepare(
        source: SbtMediaSource,
        resetPosition: Boolean
    ) = Unit

    override fun previous() = Unit

    override fun removePlayerListener(listener: SbtPlayer.Listener) = Unit

    override fun seekTo(pos: Long) = Unit

    override fun seekToItem(index: Int) = Unit

    override fun setIcyMetaDataListener(listener: OnIcyMetadataListener?) = Unit

    override fun setPlayWhenReady(playWhenReady: Boolean) = Unit

    override fun setUseController(useController: Boolean) = Unit

    override fun setVisualOutContainer(visualOutContainer: ViewGroup?) = Unit

    override fun stop() = Unit
}
