/*
 * Holds playback tuning values in an immutable object built through Config.Builder. The builder
 * starts from the class constants, its setters overwrite single values, and build copies every
 * value into Config's final fields. The load control is kept as a Supplier, so each get() on the
 * default reference calls defaultExoLoadControl and yields a new DefaultLoadControl.
 */
package com.calravel.player;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.LoadControl;

import com.calravel.commons.lang.LangUtils;

import java.util.function.Supplier;

public class Config {

    /**
     * 15 * 1000 gives 15,000 ms.
     */
    public static final long TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS = 15 * 1000;
    public static final long TIME_TO_WAIT_BEFORE_CONNECTION_RETRY = 4000L;
    public static final long MIN_DISTANCE_TO_LIVE = 2000L;
    public static final int PACKET_SIZE = LangUtils.units.KB(8);
    public static final int READ_BUFFER_SIZE = LangUtils.units.KB(2);
    public static final int MAX_RETRY_ATTEMPTS_COUNT = 5;

    /**
     * Setters return void, so values are set one call at a time; each build call copies the values
     * present at that moment, so one builder can produce several differing Configs.
     */
    public static class Builder {

        /**
         * No setter exists for this field, so only code in the same package can replace the
         * supplier.
         */
        Supplier<LoadControl> exoPlayerLoadControl = Builder::defaultExoLoadControl;
        long timeThresholdOfSuccessIndication = TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS;
        long timeToWaitBeforeConnectionRetry = TIME_TO_WAIT_BEFORE_CONNECTION_RETRY;
        long minDistanceToLive = MIN_DISTANCE_TO_LIVE;
        int packetSize = PACKET_SIZE;
        int readBufferSize = READ_BUFFER_SIZE;
        int maxRetryAttemptsCount = MAX_RETRY_ATTEMPTS_COUNT;

        /**
         * Takes an int and widens it into the long field, so values above Integer.MAX_VALUE ms
         * cannot be set through this method.
         */
        public void setTimeThresholdOfSuccessIndication(int timeThresholdOfSuccessIndication) {
            this.timeThresholdOfSuccessIndication = timeThresholdOfSuccessIndication;
        }

        public void setTimeToWaitBeforeConnectionRetry(int timeToWaitBeforeConnectionRetry) {
            this.timeToWaitBeforeConnectionRetry = timeToWaitBeforeConnectionRetry;
        }

        public void setMinDistanceToLive(long minDistanceToLive) {
            this.minDistanceToLive = minDistanceToLive;
        }

        public void setPacketSize(int packetSize) {
            this.packetSize = packetSize;
        }

        public void setReadBufferSize(int readBufferSize) {
            this.readBufferSize = readBufferSize;
        }

        public void setMaxRetryAttemptsCount(int maxRetryAttemptsCount) {
            this.maxRetryAttemptsCount = maxRetryAttemptsCount;
        }

        public Config build() {
            return new Config(this);
        }

        /**
         * Equal min and max keep the target buffer at 50 s; the 0 lets playback start or resume
         * after a seek as soon as any media is loaded, while after a rebuffer playback waits for 5
         * s of media.
         */
        public static DefaultLoadControl defaultExoLoadControl() {
            // min buffer, max buffer, buffer for playback, buffer for playback after rebuffer (ms)
            return new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            50000,
                            50000,
                            0,
                            5000
                    )
                    .build();
        }
    }

    public final long timeThresholdOfSuccessIndication;
    public final long timeToWaitBeforeConnectionRetry;
    public final long minDistanceToLive;
    public final int packetSize;
    public final int readBufferSize;
    public final int maxRetryAttemptsCount;
    public final Supplier<LoadControl> exoPlayerLoadControl;

    /**
     * Private, so instances come only from Builder.build.
     */
    private Config(Builder builder) {
        this.timeThresholdOfSuccessIndication = builder.timeThresholdOfSuccessIndication;
        this.timeToWaitBeforeConnectionRetry = builder.timeToWaitBeforeConnectionRetry;
        this.minDistanceToLive = builder.minDistanceToLive;
        this.packetSize = builder.packetSize;
        this.readBufferSize = builder.readBufferSize;
        this.maxRetryAttemptsCount = builder.maxRetryAttemptsCount;
        this.exoPlayerLoadControl = builder.exoPlayerLoadControl;
    }
}
