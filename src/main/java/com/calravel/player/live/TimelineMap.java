package com.calravel.player.live;

import android.util.Log;

import androidx.collection.CircularArray;

import com.calravel.commons.lang.LangUtils;

/**
 * Keeps byte packets together with their timings, which are derived from the download bitrate.
 * When user seeks to some position we need to skip some number of bytes, and that cannot be computed with a formula
 * if packets have different times, so the number of bytes is summed from the packets instead.
 *
 * Bytes are the real downloaded amounts and times are estimated from the bitrate; both are used.
 */
class TimelineMap {

    private static final String TAG = "TimelineMap";

    private final CircularArray<Packet> packets;
    private final int bufferSize;

    private int byteCount = 0;
    private long time = 0;

    @SuppressWarnings("UnnecessaryThis")
    TimelineMap(int ringBufferSize, int... packetSize) {
        // Packet capacity is the number of packets the ring buffer holds; without a packet size it
        // defaults to 10.
        int capacity = LangUtils.isNotEmpty(packetSize) ? ringBufferSize / packetSize[0] : 10;
        this.bufferSize = ringBufferSize;
        this.packets = new CircularArray<>(capacity);
    }

    // packets with unknown time don't add to the total time until the bitrate is known
    void addLast(int byteCount, int time) {
        Packet removedLast = null;

        // 1) drop if need
        while (this.byteCount > bufferSize) { // byteCount > buffer
            Packet p = packets.popFirst();
            this.byteCount -= p.bytes;
            this.time -= p.time;
            removedLast = p;
        }

        // 2) push new
        this.byteCount += byteCount;
        // TIME_UNKNOWN (-1) is kept out of the total time.
        if (time > 0) this.time += time;

        // 3) reuse object if it allowed to not to create new one, otherwise create it
        if (removedLast == null) removedLast = new Packet();
        packets.addLast(removedLast.init(byteCount, time));
    }

    long recalculateTime(long avgBitRate) {
        Log.d(TAG, "----------- replace downloaded timestamps ---------");
        Log.d(TAG, "average bitrate : " + avgBitRate);

        int unspecifiedTimePackets = 0;
        int downloadedBytes = 0;

        int size = this.packets.size();
        for(int i = 0; i < size; i++) {
            Packet packet = packets.get(i);

            Log.d(TAG, i + ": " + packet);

            if (packet.time == Packet.TIME_UNKNOWN) {
                unspecifiedTimePackets++;
                downloadedBytes += packet.bytes;

                // Bytes to ms at the bitrate in bits per second: 16000 bytes at 128000 bps gives
                // 1000 ms.
                packet.time = Math.round(8 * packet.bytes * 1000f / avgBitRate);

                // Packets of unknown time were kept out of the total until now.
                time += packet.time;
            }

            Log.d(TAG, i + "*: " + packet);
        }

        Log.d(TAG, "----------- summary ---------");
        Log.d(TAG, "unspecified time packed: " + unspecifiedTimePackets);
        long avgDownloadDuration = ms(downloadedBytes, avgBitRate);
        Log.d(TAG, "average downloaded duration : " + avgDownloadDuration
                );
        if (unspecifiedTimePackets == 0) Log.i(TAG, "no packages with unspecified time");
        else Log.d(TAG, "average duration of downloaded pkg: " + avgDownloadDuration / unspecifiedTimePackets);
        Log.d(TAG, "total downloaded bytes: " + downloadedBytes);
        Log.d(TAG, "----------- replaced ---------");

        return time;
    }

    public void reset() {
        packets.clear();
        // A zero placeholder packet is kept after reset, so size is at least one.
        packets.addFirst(new Packet().init(0, 0));
        byteCount = 0;
        time = 0;
    }

    public long getBufferTimeEstimate() {
        if (byteCount == 0) return 0;
        // Scales known time to the full ring capacity: 10 s over 500 KB with 1 MB capacity gives
        // 20 s.
        return time * bufferSize / byteCount;
    }

    public int size() {
        return packets.size();
    }

    public Packet get(int index) {
        return packets.get(index);
    }

    public long getTime() {
        return time;
    }

    //// statics
    public static float bps(long bytesDownloaded, long ms) {
        return 1000f * (bytesDownloaded * 8) / ms;
    }

    public static long ms(long bytesDownloaded, float bps) {
        return (long)(1000f * 8 * bytesDownloaded / bps);
    }

    ///////////// Inner

    static class Packet {

        public static final int TIME_UNKNOWN = -1;

        int bytes;
        int time;

        Packet init(int bytes, int time) {
            LangUtils.require(bytes >= 0, "bytes should be non-negative");
            LangUtils.require(time >= 0 || time == TIME_UNKNOWN, "time should be either non-negative or TIME_UNKNOWN");

            this.bytes = bytes;
            this.time = time;
            return this;
        }

        @Override
        public String toString() {
            return "Packet[" + bytes + "b," + time + "ms]";
        }

    }

}
