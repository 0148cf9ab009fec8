/*
 * Drives the player's seek bar through LiveData: positions in whole seconds, left and right time
 * labels, a text colour, and an enabled, paused or disabled state. Player callbacks move the bar
 * between states. A timeline listener pushes position, maximum and available-seek updates;
 * startListen registers it if the player is already started, and goPlay registers it when READY
 * arrives while listening is on. stopListen detaches both the listener and the callbacks. A
 * companion flag marks an active SG rewind shift and changes how the right label is computed and
 * cleared.
 */
package com.calravel.pma.feature.player.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.App
import com.calravel.R
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.pma.feature.main.enitity.Configuration
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.SgRewind
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.Seconds.Companion.asMillisToSeconds
import com.calravel.pma.feature.player.presenter.SeekBarViewModel.Seconds.Companion.toMillis
import javax.inject.Inject
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class SeekBarViewModel @Inject constructor(
    private val player: Player,
    channelIdRepo: SelectedChannelIdRepo,
    configRepo: ConfigurationRepo
) : ViewModel() {

    val seekBarState = MutableLiveData<SeekBarState>()
    val seekCurrentPos = MutableLiveData<Seconds>()
    val seekMaxPos = MutableLiveData<Seconds>()
    val seekAvailablePos = MutableLiveData<Seconds>()
    val rightText = MutableLiveData<CharSequence>()
    val leftText = MutableLiveData<CharSequence>()
    val seekTextColor = MutableLiveData<Int>()

    /**
     * True between startListen and stopListen; goPlay and onPlayerIdleOrEnded check it so the
     * timeline listener is attached or detached only while the view listens.
     */
    var listenToTimelineChange = false

    private val onTimelineChangeListener = Player.OnTimelineChangeListener { pos, posChanged, max, maxChanged, available, availableChanged ->
        if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) {
            seekCurrentPos.value = Seconds(1)
            seekMaxPos.value = Seconds(1)
            seekAvailablePos.value = Seconds(1)
            leftText.value = null
            rightText.setValue(fmtRightText(0))
            return@OnTimelineChangeListener
        }

        if (posChanged) {
            seekCurrentPos.setValue(pos.asMillisToSeconds())
        }
        if (maxChanged) {
            seekMaxPos.setValue(max.asMillisToSeconds())
        }
        if (availableChanged) {
            seekAvailablePos.setValue(available.asMillisToSeconds())
        }
        if (availableChanged || posChanged) {
            // In live mode remaining time is pos minus available, e.g. 40_000 - 100_000 = -60_000
            // ms, which fmtRightText passes as -60 to ChainFormatter.
            val remainingTimeMs: Long
            if (player.isLiveMode) {
                remainingTimeMs = pos - available
            } else {
                // For non-live content the available range is reset to the full duration, so the
                // buffered part spans the whole bar.
                if (player.isStarted) {
                    seekAvailablePos.setValue(player.duration.asMillisToSeconds())
                }
                remainingTimeMs = pos - max
                leftText.setValue(
                    ChainFormatter.format(
                        pos.asMillisToSeconds().value
                    )
                )
            }
            rightText.setValue(fmtRightText(remainingTimeMs))
        }
    }

    private val playerCallbacks: Player.Callback = object : Player.Callback {
        override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
            when (state) {
                SbtPlayer.PlaybackState.IDLE, SbtPlayer.PlaybackState.ENDED -> onPlayerIdleOrEnded()
                SbtPlayer.PlaybackState.READY -> onPlayerReady(playWhenReady)
                SbtPlayer.PlaybackState.PREPARING -> {}
            }
        }

        override fun onError(error: SbtPlayerException) {
            onPlayerError()
        }

        override fun onSgRewindShiftChanged(shiftSeconds: Int) {
            // Any nonzero shift marks a rewind in progress; goPlay clears the flag after using it
            // once.
            sgRewindSeekingFlag = shiftSeconds != 0
        }
    }

    /**
     * In live mode a position below 5000 ms counts as being at the head.
     */
    val isAtHeadOfLive: Boolean
        get() = player.isLiveMode && player.position < TIME_TO_LIVE_HEAD_ACCURACY

    init {
        viewModelScope.launch {
            // Channels without a configuration are dropped by mapNotNull; each new configuration
            // also clears the rewind flag.
            channelIdRepo.updates
                .mapNotNull { channelId -> configRepo.getConfigurationForStation(channelId) }
                .map { configuration: Configuration -> configuration.playerExpandedSeekbarTextColor }
                .collect {
                    seekTextColor.value = it
                    sgRewindSeekingFlag = false
                }
        }
    }

    fun startListen() {
        listenToTimelineChange = true
        // If the player has not started, goPlay registers the listener later on READY.
        if (player.isStarted) {
            player.registerOnTimelineChangeListener(onTimelineChangeListener)
        }
        player.addCallback(playerCallbacks)
    }

    fun stopListen() {
        listenToTimelineChange = false
        player.unregisterOnTimelineChangeListener(onTimelineChangeListener)
        player.removeCallback(playerCallbacks)
    }

    /**
     * Seconds are turned back into milliseconds, e.g. Seconds(90) seeks to 90_000.
     */
    fun onUserSeekTo(sec: Seconds) {
        player.seekTo(sec.toMillis())
    }

    internal fun onPlayerReady(playWhenReady: Boolean) {
        if (playWhenReady) {
            goPlay()
        } else {
            goPause()
        }
    }

    internal fun onPlayerIdleOrEnded() {
        // Only the listener is detached; the callbacks stay registered, so a later READY can
        // reattach the listener through goPlay.
        if (listenToTimelineChange) {
            player.unregisterOnTimelineChangeListener(onTimelineChangeListener)
        }
        goStop()
    }

    internal fun onPlayerError() {
        sgRewindSeekingFlag = false
        goStop()
    }

    private fun goPlay() {
        // While SG rewind is paused by the user, ready events leave the bar unchanged.
        if (SgRewind.pausedByUser) {
            return
        }

        if (player.isLiveMode) {
            // Use the live metrics
            seekMaxPos.setValue(player.duration.asMillisToSeconds())
            player.getAvailableSeekDuration()?.let {
                seekAvailablePos.setValue(it.asMillisToSeconds())
            }
            leftText.setValue(null)
            // After a rewind shift the label shows position minus the PlayerImpl buffer duration
            // (0 for other players); later ready events fall back to fmtRightText(0).
            if (sgRewindSeekingFlag) {
                sgRewindSeekingFlag = false
                rightText.setValue(
                    fmtRightText(player.position - ((player as? PlayerImpl)?.bufferDuration ?: 0L))
                )
            } else {
                rightText.setValue(fmtRightText(0))
            }
        } else {
            seekMaxPos.setValue(player.duration.asMillisToSeconds())
        }

        if (listenToTimelineChange) {
            player.registerOnTimelineChangeListener(onTimelineChangeListener)
        }

        seekBarState.setValue(SeekBarState.SEEK_BAR_STATE_ENABLED)
    }

    private fun goPause() {
        seekBarState.setValue(SeekBarState.SEEK_BAR_STATE_PAUSED)
    }

    private fun goStop() {
        // The same user-pause guard keeps the bar from being disabled.
        if (SgRewind.pausedByUser) {
            return
        }

        seekBarState.setValue(SeekBarState.SEEK_BAR_STATE_DISABLED)
        // During a rewind shift the right label is kept.
        if (!sgRewindSeekingFlag) {
            rightText.setValue("")
        }
        seekCurrentPos.value = Seconds(0)
        // Live mode zeroes every range; otherwise max and available are kept and only the left
        // label is cleared.
        if (player.isLiveMode) {
            seekAvailablePos.value = Seconds(0)
            seekMaxPos.value = Seconds(0)
        } else {
            leftText.value = null
        }
    }

    // Shows the remaining time, or the live label when close enough to the live head
    private fun fmtRightText(remainingTimeMs: Long): String {
        // The range includes both ends: -3000 ms gives the live label, while -6000 ms gives
        // ChainFormatter.format(-6); outside live mode the label is always formatted.
        return if (player.isLiveMode && remainingTimeMs in -TIME_TO_LIVE_HEAD_ACCURACY..TIME_TO_LIVE_HEAD_ACCURACY) {
            App.ctx()!!.getString(R.string.player_control_live)
        } else {
            ChainFormatter.format(
                remainingTimeMs.asMillisToSeconds().value
            )
        }
    }

    /**
     * ENABLED comes from READY with playWhenReady, PAUSED from READY without it, and DISABLED from
     * idle, ended or error.
     */
    enum class SeekBarState {
        SEEK_BAR_STATE_DISABLED
        , SEEK_BAR_STATE_PAUSED
        , SEEK_BAR_STATE_ENABLED
    }

    /**
     * Companion state is shared by every SeekBarViewModel instance, so a flag set by one is seen
     * by all.
     */
    companion object {
        const val TIME_TO_LIVE_HEAD_ACCURACY = 5_000L
        // Set while an SG rewind shift is in effect
        var sgRewindSeekingFlag = false
    }

    @JvmInline
    value class Seconds(val value: Int) : Comparable<Seconds> {
        override fun compareTo(other: Seconds): Int = value.compareTo(other.value)

        operator fun unaryMinus(): Seconds = Seconds(-value)

        companion object {
            // Integer division truncates toward zero: 1999 ms gives 1 and -1999 ms gives -1.
            fun Long.asMillisToSeconds() = Seconds((this / 1000L).toInt())
            // Multiplying by a Long gives a Long result, so large second counts do not overflow
            // Int.
            fun Seconds.toMillis() = value * 1000L
        }
    }
}
