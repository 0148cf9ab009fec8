/*
 * Turns player callbacks into MediaSessionCompat playback states. Each state change or error
 * builds a fresh state from the current position and pushes it to the session. The companion's
 * stateBuilder decides which transport actions and custom seek buttons are advertised. It reads
 * live mode and HLS status from App.getAudioService(), not from the player passed to this
 * callback.
 */
package com.calravel.pma.feature.player.service.media1

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.calravel.App
import com.calravel.R
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayerException
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station

@Deprecated("Will be replaced by androidx.media3 implementation")
class PlayerCallback(
    private val session: MediaSessionCompat,
    private val player: Player
) : Player.Callback {

    /**
     * Live mode reports PLAYBACK_POSITION_UNKNOWN instead of an offset; on-demand content reports
     * player.position.
     */
    private val position: Long
        get() = when {
            player.isLiveMode -> PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
            else -> player.position
        }

    /**
     * Mode switches publish nothing; the session only changes on the next state change or error.
     */
    override fun onSwitchToLive(station: Station?) = Unit

    override fun onSwitchToOnDemand(segment: Segment?) = Unit

    override fun onPlayerStateChanged(state: SbtPlayer.PlaybackState, playWhenReady: Boolean) {
        stateBuilder(
            from(state, playWhenReady),
            position
        ).build()
            .also { compat -> session.setPlaybackState(compat) }
    }

    /**
     * Error code 0 goes with the player's UI message. The state keeps the current position and the
     * same action set as a normal update.
     */
    override fun onError(error: SbtPlayerException) {
        stateBuilder(PlaybackStateCompat.STATE_ERROR, position)
            .setErrorMessage(0, Player.getUiErrorMessage(error))
            .build()
            .also { state -> session.setPlaybackState(state) }
    }

    @PlaybackStateCompat.State
    private fun from(sbtPlayerState: SbtPlayer.PlaybackState, playWhenReady: Boolean): Int = when (sbtPlayerState) {
        SbtPlayer.PlaybackState.PREPARING -> PlaybackStateCompat.STATE_BUFFERING
        SbtPlayer.PlaybackState.READY -> when (playWhenReady) {
            true -> PlaybackStateCompat.STATE_PLAYING
            false -> PlaybackStateCompat.STATE_PAUSED
        }
        SbtPlayer.PlaybackState.IDLE -> PlaybackStateCompat.STATE_PAUSED
        SbtPlayer.PlaybackState.ENDED -> PlaybackStateCompat.STATE_STOPPED
        else -> PlaybackStateCompat.STATE_NONE
    }

    companion object {

        private const val TAG = "PlayerCallback"

        @JvmStatic
        fun stateBuilder(@PlaybackStateCompat.State state: Int, position: Long): PlaybackStateCompat.Builder {
            val isLiveMode: Boolean = App.getAudioService().isLiveMode
            val mediaActions = commonActions or
                    (if (isLiveMode) liveActions else onDemandActions)
            return PlaybackStateCompat.Builder()
                .apply {
                    // isPlayingHls is queried here and again inside liveActions, as two separate
                    // calls to the audio service.
                    if (!CanSeekCurrentLiveContentUseCase.isPlayingHls(App.getAudioService())) {
                        addCustomSeekActions(this)
                    }
                }
                .setActions(mediaActions)
                .setState(state, position, 1f)
        }

        private val commonActions: Long
            get() = PlaybackStateCompat.ACTION_PLAY or
                    PlaybackStateCompat.ACTION_PAUSE or
                    PlaybackStateCompat.ACTION_PLAY_PAUSE or
                    PlaybackStateCompat.ACTION_STOP or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH

        private val seekRelatedActions: Long
            get() = PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD

        private val onDemandActions: Long
            get() = (PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) or
                    seekRelatedActions

        /**
         * Live HLS content advertises no rewind or fast-forward, the same case in which
         * stateBuilder skips the custom seek buttons.
         */
        private val liveActions: Long
            get() = if (CanSeekCurrentLiveContentUseCase.isPlayingHls(App.getAudioService())) {
                0
            } else {
                seekRelatedActions
            }

        /**
         * Controllers send these ids back when the custom buttons built below are pressed.
         */
        const val CUSTOM_ACTION_FF = "action_ff"
        const val CUSTOM_ACTION_REWIND = "action_rewind"
        /**
         * Rewind is added before fast forward. The labels are fixed English strings, not string
         * resources.
         */
        private fun addCustomSeekActions(builder: PlaybackStateCompat.Builder): PlaybackStateCompat.Builder = builder
            .addCustomAction(
                CUSTOM_ACTION_REWIND, "Rewind",
                R.drawable.ic_player_rewind_10
            )
            .addCustomAction(
                CUSTOM_ACTION_FF, "Fast Forward",
                R.drawable.ic_player_fast_forward_30
            )
    }
}
