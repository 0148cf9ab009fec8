package com.calravel.player.live;

import android.os.SystemClock;

import com.calravel.commons.lang.MathUtils;
import com.calravel.player.Config;

/**
 * Calculates playback position, duration and distance to the live edge for the live player.
 */
public class PositionCalculator {

    private static final String TAG = "PositionCalculator";

    /**
     * Position is computed as duration minus this distance, so 0 means playback sits right at the
     * live edge.
     */
    private static final long DISTANCE_TO_LIVE_INITIAL = 0;

    private static final long PAUSE_UPDATE_TIME_INITIAL = 0; // by default not known
    private static final long PAUSE_POSITION_INITIAL = 0; // by default not known
    private static final long LIVE_EGDE_SAFE_GAP_INITIAL = 0; // by default no guard to live-edge

    private final Config config;
    private final RingBuffer ringBuffer;

    private boolean pauseMode = false;
    private long pauseUpdateTime = PAUSE_UPDATE_TIME_INITIAL;
    private long pausePosition = PAUSE_POSITION_INITIAL;

    private long distanceToLive = DISTANCE_TO_LIVE_INITIAL;
    long liveEdgeSafeGap = LIVE_EGDE_SAFE_GAP_INITIAL; // there is guaranteed buffer duration between live edge and actual duration.
    long bufferingStartTime;

    private long playerStartTime;

    private final TimelineCalculator timelineCalculator;

    public PositionCalculator(Config config, RingBuffer ringBuffer, TimelineCalculator timelineCalculator) {
        this.config = config;
        this.ringBuffer = ringBuffer;
        this.timelineCalculator = timelineCalculator;
    }

    public long getDuration() {
        return getTimelineTimeDuration();
    }

    /**
     * Logic:
     * position = D(live) - DTL
     *
     * DTL = const calculated during seek
     */

    public long getPosition() {
        return pauseMode ?
                pausePosition()
                : actualPosition();
    }

    public long getApproximatedBufferSizeMs() {
        long approximateBufferMs = timelineCalculator.getApproximatedBufferTime();
        // A timeline answer of -1 is reported as an empty buffer; otherwise the guard gap is taken
        // off so callers never see the part kept back from the live edge.
        return approximateBufferMs == -1 ? 0 : approximateBufferMs - liveEdgeSafeGap;
    }

    /**
     * Distance To Live is needed in seek scenario and also in pause/resume scenario,
     * so it's calculated as X = D(live) - Xc
     */
    public long getDistanceToLive() {
        return distanceToLive;
    }

    /**
     * @return 0 - 100
     */
    public int getBufferPercentage() {
        // Progress runs from the moment buffering started over minDistanceToLive plus 200 ms; with
        // minDistanceToLive 3000 and 1600 ms elapsed it gives 50.
        return bufferingStartTime == 0 ? 0 : MathUtils.percentage(SystemClock.elapsedRealtime() - bufferingStartTime, config.minDistanceToLive + 200);
    }

    public long getBufferDuration() {
        long duration = getDuration();
        return duration == -1 ? 0 : duration - liveEdgeSafeGap;
    }

    public long updateDistanceToLive(long newPosition) {
        // Clamped from below by the safe gap, so a seek past the live edge lands liveEdgeSafeGap
        // behind it; with duration 20000, position 19500 and gap 2000 the distance is 2000, not
        // 500.
        return this.distanceToLive = Math.max(getDuration() - newPosition, liveEdgeSafeGap);
    }

    public void doInitialSetupWhenWeEstimateBufferDuration() {
        long timePassed = SystemClock.elapsedRealtime() - playerStartTime; // ms elapsed since the player was started
        long timeDuration = getTimelineTimeDuration();
        // Whatever timeline time exceeds the time since player start is treated as buffered ahead;
        // with 9000 ms of timeline, 4000 ms elapsed and minimum 3000 both fields become 5000.
        // Distance and gap are set together so position starts exactly at the guarded edge.
        this.distanceToLive = this.liveEdgeSafeGap = Math.max(timeDuration - timePassed, this.config.minDistanceToLive);
    }

    public void onPlayerStart() {
        this.playerStartTime = SystemClock.elapsedRealtime();
    }

    public void reset() {
        pauseMode = false;
        pauseUpdateTime = PAUSE_UPDATE_TIME_INITIAL;
        pausePosition = PAUSE_POSITION_INITIAL;

        distanceToLive = DISTANCE_TO_LIVE_INITIAL;
        liveEdgeSafeGap = LIVE_EGDE_SAFE_GAP_INITIAL;
        playerStartTime = 0;
    }

    public void enterPauseMode() {
        pauseMode = true;
        // Zero makes the first elapsedInPauseTime call return 0 and only start the clock, so time
        // before the first query is not subtracted.
        pauseUpdateTime = 0;

        // calculate correct position at the moment of pause
        pausePosition = actualPosition();
    }

    public void exitPauseMode() {
        pauseMode = false;
    }

    ////// PRIVATE

    private long actualPosition() {
        long duration = getDuration();
        return duration - distanceToLive;
    }

    private long pausePosition() {
        // Only a full ring buffer overwrites old data while paused, so only then does the paused
        // position slide back.
        return isBufferFilled() ?
                // Buffer is being overwritten, so the paused position moves back over time
                decreasePausePosition() :
                // We don't know buffer to predict, so just guess it
                pausePosition
                ;
    }

    private boolean isBufferFilled() {
        return ringBuffer.isFull();
    }

    private long getTimelineTimeDuration() {
        return timelineCalculator.getTimelineTime();
    }

    /**
     * During the pause we need to emulate how pause position is decreasing
     * even if out actual position is not changing since is based on download speed.
     */
    private long decreasePausePosition() {
        // Already at the oldest data; the position cannot go lower.
        if (pausePosition <= 0) return 0;

        long pauseTime = elapsedInPauseTime();
        // Floors at 0 instead of going negative; with position 1500 and 2000 ms passed the result
        // is 0.
        long newPausePosition = pauseTime > pausePosition ?
                0
                : pausePosition - pauseTime;
        return pausePosition = newPausePosition;
    }

    private long elapsedInPauseTime() {
        long now = SystemClock.elapsedRealtime();
        // Each call consumes the time since the previous call, so the decrease is applied
        // incrementally and never counted twice.
        long delta = pauseUpdateTime != 0 ? now - pauseUpdateTime : 0;
        pauseUpdateTime = now;
        return delta;
    }

}
