/*
 * Measures the incoming byte stream in packets of just over packetSize bytes and records each one
 * in a TimelineMap. For the first DOWNLOAD_TIME ms of packet time, packets are stored with unknown
 * time and the bandwidth meter is then replaced. After a further CHECK_BITRATE_TIME ms, the
 * bitrate estimate assigns times to those packets and the total duration goes to the listener
 * once. Later packets store their measured wall time, and the map's totals serve the buffer-time
 * estimate and the conversion from a time shift to a byte offset.
 */
package com.calravel.player.live;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.datasource.DataSpec;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import com.calravel.player.util.ExoPlayers;

public class TimelineCalculator {

    private static final String TAG = "TimelineCalculator";
    static final String TAG_TRACK_PLAYER_START = "TRACK_PLAYER_START";

    private static final long DOWNLOAD_TIME = 4000L;
    private static final long CHECK_BITRATE_TIME = 4000L;

    /**
     * Summed wall time of closed packets; cleared once when the initial phase ends.
     */
    private long totalElapsedTime;
    private long approximatedBufferTime;
    private long totalBytesStreamed;
    private int bytesStreamed;

    private long lastTime;
    private int iteration;

    /**
     * Each flag is switched off once and is not restored by reset, which only clears the map.
     */
    private boolean downloadingBuffer = true;
    private boolean needCheckBitrate = true;

    DefaultBandwidthMeter meter = ExoPlayers.createExoBandwidthMeter();
    DataSpec dataSpec = Utils.createFakeDataSpec();

    private final TimelineMap timelineMap;
    private long avgLast;
    private final int packetSize;
    private final OnDurationFoundListener onDurationFoundListener;

    public TimelineCalculator(int ringBufferSize, int packetSize, OnDurationFoundListener onDurationFoundListener) {
        this.packetSize = packetSize;
        timelineMap = new TimelineMap(ringBufferSize, packetSize);
        this.onDurationFoundListener = onDurationFoundListener;
    }

    public void onBytesTransferred(int bytesTransferred) {

        // The first bytes of a packet start its timer and a meter transfer.
        if (bytesStreamed == 0) {
            lastTime = SystemClock.elapsedRealtime();
            meter.onTransferStart(null, dataSpec, true);
        }
        bytesStreamed += bytesTransferred;
        meter.onBytesTransferred(null, dataSpec, true, bytesTransferred);

        // Example: packetSize 4096 and chunks of 1500 bytes close a packet on the third chunk with
        // 4500 bytes, so packet sizes vary.
        if (bytesStreamed > packetSize) { // NOTE: it's the "packet" of stream reader sequence

            long packetTimed = SystemClock.elapsedRealtime() - lastTime;
            meter.onTransferEnd(null, dataSpec, true);

            totalBytesStreamed += bytesStreamed;
            totalElapsedTime += packetTimed;

            long avg = meter.getBitrateEstimate();
            if (avg > 0) {
                diffPercent(avgLast, avg);
            }
            // Holds the highest estimate seen since the last meter replacement.
            avgLast = Math.max(avgLast, avg);

            if (downloadingBuffer) {


                // The packet that crosses the threshold is still stored with unknown time.
                if (totalElapsedTime > DOWNLOAD_TIME) {

                    Log.d(TAG, "----------- buffer downloaded / reset values ---------");
                    downloadingBuffer = false;

                    Log.d(TAG_TRACK_PLAYER_START, "downloading for " + totalElapsedTime + "ms");

                    totalElapsedTime = 0;
                    totalBytesStreamed = 0;
                    // The new meter sees only traffic after the initial phase, so the later
                    // bitrate check ignores that phase.
                    meter = ExoPlayers.createExoBandwidthMeter();
                    iteration = 0;
                    avgLast = 0;


                }

                timelineMap.addLast(bytesStreamed, TimelineMap.Packet.TIME_UNKNOWN);
            } else {

                // Runs once per instance, after CHECK_BITRATE_TIME ms of packets following the
                // initial phase.
                if (needCheckBitrate && totalElapsedTime > CHECK_BITRATE_TIME) {
                    long totalDuration = timelineMap.recalculateTime(meter.getBitrateEstimate());
                    onDurationFoundListener.onDurationFound(totalDuration);
                    Log.d(TAG_TRACK_PLAYER_START, "MSG_FOUND_DURATION send with obj = " + totalDuration + "ms");
                    needCheckBitrate = false;
                }

                timelineMap.addLast(bytesStreamed, (int)packetTimed);
            }

            bytesStreamed = 0;
            iteration++;
        }
    }

    public void reset() {
        timelineMap.reset();
    }

    public long getApproximatedBufferTime() {
        long buffTime = timelineMap.getBufferTimeEstimate();
        // Example: cached 30000 ms and a new estimate of 31500 ms keep 30000; an estimate of 32100
        // ms replaces it.
        if (Math.abs(approximatedBufferTime - buffTime) >= BUFF_TIME_DEVIATION) {
            approximatedBufferTime = buffTime;
        }
        return approximatedBufferTime;
    }

    public long getTimelineTime() {
        return timelineMap.getTime();
    }

    public int calcOffsetForShift(long shift) {
        if (shift == 0) return 0;

        int offset = 0;
        long timeSum = 0;

        int idx = timelineMap.size() - 1;
        // Walks from the newest packet back to index 1 and may overshoot by one packet; example:
        // packets of 1000 ms and 16000 bytes with a shift of 2500 give three packets and 48000
        // bytes.
        while (idx > 0 && timeSum < shift) {
            TimelineMap.Packet packet = timelineMap.get(idx);
            timeSum += packet.time;
            offset += packet.bytes;
            idx--;
        }
        return offset;
    }

    ///// Private

    // relative difference between two values in percent
    @SuppressWarnings("SameParameterValue")
    private static int diffPercent(float was, float now) {
        // A was of 0 gives infinity, which the int cast turns into Integer.MAX_VALUE.
        return (int) (Math.abs((now / was - 1)) * 100);
    }

    private static final int BUFF_TIME_DEVIATION = 2000; // it's about approximated buffer time, we don't need to re-recalculate duration whenever something in buffer changes

    public interface OnDurationFoundListener {
        void onDurationFound(long l);
    }
}
