/*
 * Plays a live audio stream by feeding ExoPlayer from the ring buffer that a LiveStreamReader
 * fills. The reader reports through numbered messages on a main-looper Handler, and
 * handleReaderMessage starts, stops or detaches the player in response. Each start builds a new
 * ExoPlayer over an InputStream on the buffer, read either from the beginning or from the current
 * distance to live. Position, duration and buffer values come from the PositionCalculator the
 * reader owns, and seeking or resuming first turns the position into a distance to live and then
 * rebuilds the player.
 */
package com.calravel.player.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.base.SbtPlayerBase;
import com.calravel.player.stream.icy.OnIcyMetadataListener;

import java.util.Objects;

import java.io.InputStream;

public class SbtPlayerExoAudioLive extends SbtPlayerBase {

    private static final String TAG = "SbtPlayerExoAudioLive";

    private final ExoPlayerListener exoPlayerListener;
    private final PositionCalculator positionCalculator;
    private final boolean resetOnAttemptFail;
    private final Context context;
    final Config config;
    final LiveStreamReader streamReader;
    final Handler handler;

    ExoPlayer exoPlayer;

    public SbtPlayerExoAudioLive(boolean resetOnAttemptFail) {
        this.resetOnAttemptFail = resetOnAttemptFail;

        // Construction fails here if the application instance has not been set yet.
        context = Objects.requireNonNull(BaseApp.getInstance());

        config = new Config.Builder().build();

        // Reader messages, and the player rebuilds they trigger, run on the main thread.
        handler = new android.os.Handler(Looper.getMainLooper(), this::handleReaderMessage);

        streamReader = new LiveStreamReader(config, handler, resetOnAttemptFail);

        // Shared with the reader: the player reads it and also writes it through seekInternal and
        // onPlayerStart.
        positionCalculator = streamReader.getPositionCalculator();

        exoPlayerListener = new ExoPlayerListener();
    }

    @Override
    public void seekTo(long position) {
        seekInternal(position);
    }

    @Override
    public long getPosition() {
        return positionCalculator.getPosition();
    }

    @Override
    public long getDuration() {
        // Reports the approximate buffer time less the live-edge safe gap, or 0 while no estimate
        // exists, not a stream length.
        return positionCalculator.getApproximatedBufferSizeMs();
    }

    @Override
    public int getLoadingPercentage() {
        return positionCalculator.getBufferPercentage();
    }

    @Override
    public long getBufferDuration() {
        return positionCalculator.getBufferDuration();
    }

    @Override
    public long getTimeToLive() {
        // Example: buffer duration 30000 ms and position 22000 ms give 8000 ms to the live edge.
        return getBufferDuration() - getPosition();
    }

    @Override
    public void setIcyMetaDataListener(OnIcyMetadataListener listener) {
        streamReader.setIcyMetadataListener(listener);
    }

    @Override
    protected void onItemPrepared(int index, SbtMediaItem item, boolean playWhenReady) {
        streamReader.listenTo(item);
    }

    @Override
    protected void doPause() {

        if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
        streamReader.enterPauseMode();

        // Paused is reported even when no ExoPlayer exists yet.
        reportReadyAndPaused();
    }

    @Override
    protected void doPlay() {
        // Resumes at the position held during the pause by turning it back into a distance to live
        // and rebuilding the player.
        seekInternal(positionCalculator.getPosition());
        streamReader.exitPauseMode();
    }

    @Override
    protected void doStop() {
        releaseExoPlayer();
        streamReader.stop();
        // Drops pending reader messages and any delayed restart posted by the listener, so nothing
        // restarts the player after stop.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private boolean handleReaderMessage(Message msg) {

        switch (msg.what) {
            // error reported by the stream reader
            case 4:
                stop();
                reportError(msg.obj);
                break;
            // stream is ready to be played
            case 2:
                startPlayer(false);
                break;
            // Stops only while paused; otherwise the message is ignored.
            case 5:
                if (isPaused()) {
                    stop();
                }
                break;
            // With resetOnAttemptFail, a paused player is stopped fully and a playing one only
            // loses its ExoPlayer; without it, the ExoPlayer is kept but no longer reports state
            // changes.
            case 3:
                if (resetOnAttemptFail) {
                    if (isPaused()) {
                        stop();
                    }
                    else
                        releaseExoPlayer();
                }
                else if (exoPlayer != null) {
                    // keep the player, just stop listening to it
                    exoPlayer.removeListener(exoPlayerListener);
                }
                break;
        }
        // Every message counts as handled, unknown codes included.
        return true;
    }

    ///// Private

    void startPlayer(boolean seek) {
        // Releasing first keeps at most one ExoPlayer and one registered listener alive.
        releaseExoPlayer();

        exoPlayer = new SimpleExoPlayer.Builder(context)
                .setLoadControl(config.exoPlayerLoadControl.get())
                .build();

        // With seek the stream starts behind the write position by an offset derived from the
        // distance to live; otherwise it starts at index 0 of the buffer.
        InputStream inputStream = seek ?
                streamReader.getInputStream(streamReader.getPositionCalculator().getDistanceToLive()) :
                streamReader.getInputStreamFromBeginning();

        // Every DataSource the factory makes wraps this same stream, so a reopen continues where
        // the last read stopped.
        DataSource.Factory dataSourceFactory = () -> new InputStreamDataSource(inputStream);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Utils.FAKE_URI));

        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(isPlayWhenReady());
        exoPlayer.addListener(exoPlayerListener);

        // The start time is later subtracted from the timeline time when the initial safe gap is
        // estimated.
        streamReader.getPositionCalculator().onPlayerStart();
        Log.d(TimelineCalculator.TAG_TRACK_PLAYER_START, "player created and launched");
    }

    private void releaseExoPlayer() {
        if (exoPlayer == null) return;

        // The listener is removed before stopping, so callbacks from this player no longer reach
        // onExoPayerStateUpdate.
        exoPlayer.removeListener(exoPlayerListener);
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer = null;
    }

    private void seekInternal(long position) {
        // Example: duration 60000 ms and position 45000 ms give a distance to live of 15000 ms,
        // never less than the live-edge safe gap.
        positionCalculator.updateDistanceToLive(position);
        releaseExoPlayer();
        // While not playing, only the distance is stored; doPlay rebuilds the player later.
        if (isPlaying()) startPlayer(true);
    }

    ///// Inner Classes

    @SuppressWarnings("deprecation")
    class ExoPlayerListener implements Player.Listener {

        private static final String L_TAG = "ExoPlayerListener";

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // Callbacks expect exoPlayer to be set; releaseExoPlayer removes the listener before
            // clearing the field.
            Player player = Objects.requireNonNull(exoPlayer);
            onExoPayerStateUpdate(player.getPlayWhenReady(), playbackState);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player player = Objects.requireNonNull(exoPlayer);
            onExoPayerStateUpdate(playWhenReady, player.getPlaybackState());
        }

        /**
         * An ended state while the reader still runs leads to a rebuild 2500 ms later, seeking to
         * the current distance to live.
         */
        private void onExoPayerStateUpdate(boolean playWhenReady, @Player.State int state) {
            // Report playing only when the player is ready and should play
            if (state == Player.STATE_READY && playWhenReady)
                reportReadyAndPlaying();
            else if (state == Player.STATE_ENDED && streamReader.isRunning()) {
                // buffer doesn't contains enough data, make it do it
                handler.postDelayed(() -> startPlayer(true), 2500);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Unlike a reader error, a playback error is reported without stopping the player.
            Log.i(TAG, "reporting playback error", error);
            reportError(error);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
        }
    }

}
