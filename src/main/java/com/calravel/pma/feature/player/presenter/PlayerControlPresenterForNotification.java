/*
 * Connects a Player to up to four view interfaces: user actions go straight to the player, while
 * player state and timeline callbacks become view updates through the inner AllViewControls.
 * onViewLifecycleStart syncs the view, adds this as player callback and enables timeline
 * listening; onViewLifecycleStop reverses all three. The mListenToTimelineChange flag set by those
 * two methods gates the timeline registrations made on play and on state changes.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.Presenter;
import com.calravel.pma.feature.player.View;
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

/**
 * Controller for Player UI that needs to be updated in response to changes
 */
public class PlayerControlPresenterForNotification implements Presenter, Player.OnTimelineChangeListener, Player.Callback {
    private static final String TAG = "PlayerControlPresenterForNotification";
    /**
     * Forward skip length; forward stays enabled only while more than this much is buffered ahead
     * of the position.
     */
    private static final long SKIP_FORWARD_IN_MILLIS = 30000;
    /**
     * Backward skip length; backward stays disabled until the position passes this value.
     */
    private static final long SKIP_BACKWARD_IN_MILLIS = 10000;
    /**
     * Every view update below passes through this wrapper.
     */
    private final AllViewControls mView;
    private final Player player;
    private final View.StandardControls vStandardControls;
    private final View.PlayerBufferView vPlayerBufferView;
    private final View.FfRwControls vFfRwControls;
    private final View.LiveOnDemandSwitch vLiveOnDemandSwitch;
    /**
     * While false, starting playback or reaching READY does not attach the timeline listener, and
     * IDLE or ENDED do not detach it.
     */
    private boolean mListenToTimelineChange = false;

    public PlayerControlPresenterForNotification(
            Player player,
            View.StandardControls vStandardControls,
            View.PlayerBufferView vPlayerBufferView,
            View.FfRwControls vFfRwControls,
            View.LiveOnDemandSwitch vLiveOnDemandSwitch
    ) {
        mView = new AllViewControls();
        this.player = player;
        this.vStandardControls = vStandardControls;
        this.vPlayerBufferView = vPlayerBufferView;
        this.vFfRwControls = vFfRwControls;
        this.vLiveOnDemandSwitch = vLiveOnDemandSwitch;
    }

    /**
     * Playing pauses, paused resumes, anything else starts fresh playback.
     */
    @Override
    public void doTogglePlayPause() {
        if (player.isPlaying()) {
            player.pause();
        } else if (player.isPaused()) {
            player.resume();
        } else {
            player.play();
            // A fresh start reattaches the timeline listener, which IDLE and ENDED detach.
            if (mListenToTimelineChange) player.registerOnTimelineChangeListener(this);
        }
    }

    @Override
    public void doStop() {
        player.stop();
    }

    @Override
    public void doSwitchToLive() {
        // Reuses the player's current station, so the switch stays on the same station.
        player.setLiveDataAndSwitch(player.getStation());
    }

    @Override
    public void doForward() {
        player.seekRelative(SKIP_FORWARD_IN_MILLIS);
    }

    @Override
    public void doBackward() {
        player.seekRelative(-SKIP_BACKWARD_IN_MILLIS);
    }

    @Override
    public void onViewLifecycleStart() {
        // Listen to player callbacks and timeline changes only while the view is active.
        refreshViewState();
        player.addCallback(this);
        mListenToTimelineChange = true;
        // If not started yet, attachment happens later on READY with playWhenReady or on a fresh
        // start.
        if (player.isStarted()) {
            player.registerOnTimelineChangeListener(this);
        }
    }

    @Override
    public void onViewLifecycleStop() {
        player.removeCallback(this);
        mListenToTimelineChange = false;
        // Detached without a check, since any of the registration paths may have attached it.
        player.unregisterOnTimelineChangeListener(this);
    }

    @Override
    public void onTimelineChange(long position, boolean positionChanged, long duration, boolean durationChanged, long buffered, boolean bufferedChanged) {
        // For HLS the seek buttons are left unchanged.
        if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) return;
        // do not seek more than buffered position
        if (bufferedChanged || positionChanged) {
            // E.g. position 8000 ms disables backward (not above 10000); 12000 ms enables it.
            mView.setSeekBkwdButtonEnabled(position > SKIP_BACKWARD_IN_MILLIS);
            // E.g. buffered 50000, position 15000: 35000 ahead exceeds 30000, so enabled; at
            // position 25000 only 25000 remains, so disabled.
            mView.setSeekFrwdButtonEnabled(buffered - position > SKIP_FORWARD_IN_MILLIS);
        }
    }

    @Override
    public void onSwitchToLive(Station station) {
        // The station argument is ignored; the live station comes from NowPlayingService.
        mView.goLive(NowPlayingService.identifyLiveStation());
    }

    @Override
    public void onSwitchToOnDemand(Segment segment) {
        mView.goOnDemand();
    }

    @Override
    public void onPrerollStarted() {
        mView.showDisabledPause();
    }

    @Override
    public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        // Any state not matched here leaves the view unchanged.
        switch (state) {
            case PREPARING:
                mView.goStart();
                mView.showLoadingIndicator(true);
                break;
            case READY:
                mView.showLoadingIndicator(false);
                if (playWhenReady) {
                    mView.goPlay();
                    if (mListenToTimelineChange) player.registerOnTimelineChangeListener(this);
                } else mView.goPause();
                break;
            case IDLE:
            case ENDED: {
                // Detach so timeline events stop after playback ends or goes idle.
                if (mListenToTimelineChange) player.unregisterOnTimelineChangeListener(this);
                mView.goStop();
                break;
            }
        }
    }

    @Override
    public void onError(SbtPlayerException error) {
        // Any error shows the stopped state; the error is not inspected.
        mView.goStop();
    }

    /**
     * Syncs mode first, then transport: playing shows play, started but not playing shows pause,
     * otherwise stop.
     */
    public void refreshViewState() {
        if (player.isLiveMode()) {
            mView.goLive(NowPlayingService.identifyLiveStation());
        } else {
            mView.goOnDemand();
        }

        boolean playing = player.isPlaying();
        boolean started = player.isStarted();
        if (playing) mView.goPlay();
        else if (started) mView.goPause();
        else mView.goStop();
    }

    /**
     * Forwards each call to the matching view field, skipping null optional views so callers need
     * no checks.
     */
    private class AllViewControls implements
            View.LiveOnDemandSwitch, View.StandardControls,
            View.FfRwControls, View.PlayerBufferView {

        @Override
        public void goLive(Station currentStation) {
            if (vLiveOnDemandSwitch == null) return;
            vLiveOnDemandSwitch.goLive(currentStation);
        }

        @Override
        public void goOnDemand() {
            if (vLiveOnDemandSwitch == null) return;
            vLiveOnDemandSwitch.goOnDemand();
        }

        @Override
        public void setSeekBkwdButtonEnabled(boolean enabled) {
            if (vFfRwControls == null) return;
            vFfRwControls.setSeekBkwdButtonEnabled(enabled);
        }

        @Override
        public void setSeekFrwdButtonEnabled(boolean enabled) {
            if (vFfRwControls == null) return;
            vFfRwControls.setSeekFrwdButtonEnabled(enabled);
        }

        @Override
        public void showLoadingIndicator(boolean visible) {
            if (vPlayerBufferView == null) return;
            vPlayerBufferView.showLoadingIndicator(visible);
        }

        /**
         * vStandardControls is called unchecked, so it must be non-null whenever a state change
         * reaches these methods.
         */
        @Override
        public void goStart() {
            vStandardControls.goStart();
        }

        @Override
        public void goPlay() {
            vStandardControls.goPlay();
        }

        @Override
        public void goPause() {
            vStandardControls.goPause();
        }

        @Override
        public void goStop() {
            vStandardControls.goStop();
        }

        @Override
        public void showDisabledPause() {
            vStandardControls.showDisabledPause();
        }
    }
}
