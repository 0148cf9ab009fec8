package com.calravel.player.live

import android.os.Looper
import com.calravel.player.Config
import com.calravel.player.PlayerTestApp
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig
import java.time.Duration

/** The rules the live engine's pause and rewind rest on: the ring buffer, the timeline of packets, the positions. */
@RunWith(RobolectricTestRunner::class)
@RobolectricConfig(application = PlayerTestApp::class)
class LiveEngineRulesTest {

    /**
     * The values run from range.first upward; toByte wraps any value above 127.
     */
    private fun bytes(range: IntRange) = ByteArray(range.count()) { (range.first + it).toByte() }

    /**
     * The timeline times packets by this clock, so advancing it stands for real time passing.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun ringBufferWrapsAroundAndOverwritesTheOldest() {
        val ring = RingBuffer(10)
        ring.write(bytes(1..7))
        assertFalse(ring.isFull)
        // The newest three bytes, oldest first.
        assertArrayEquals(bytes(5..7), ring.getLastBytes(3))
        // Asking for more than was written gives only what is there, here all seven bytes.
        assertArrayEquals(bytes(1..7), ring.getLastBytes(9))

        ring.write(bytes(8..13), 0, 6) // 8..10 at the end, 11..13 over the start
        assertTrue(ring.isFull)
        // 13 bytes written into 10 slots leave the write position at 13 mod 10 = 3.
        assertEquals(3, ring.writePos)
        assertEquals(10, ring.filledSize)
        // A full read gives the oldest byte first: 4, the first byte not yet overwritten.
        val all = ByteArray(10).also { ring.read(it, 10) }
        assertArrayEquals(bytes(4..13), all)
        assertArrayEquals(bytes(9..13), ring.getLastBytes(5))

        // a reader started 5 bytes behind the newest goes round the end of the array
        val reader = ring.createInputStream(5)
        assertEquals(5, reader.available())
        assertEquals((9..13).toList(), List(5) { reader.read() })
        assertEquals(0, reader.available())

        // the writer laps: what is read is the newest ten bytes
        repeat(3) { ring.write(bytes(14 + it * 5..18 + it * 5)) }
        ring.read(all, 10)
        assertArrayEquals(bytes(19..28), all)
    }

    @Test
    fun timelineGivesDurationsOffsetsAndPositions() {
        // packets of unknown time get theirs from the bitrate, once: 16000 bytes at 128 kbit/s are 1 s
        val map = TimelineMap(64_000, 16_000)
        map.reset()
        map.addLast(16_000, TimelineMap.Packet.TIME_UNKNOWN)
        map.addLast(16_000, TimelineMap.Packet.TIME_UNKNOWN)
        map.addLast(16_000, 1_000)
        // Only the timed packet counts until the unknown ones are priced.
        assertEquals(1_000, map.time)
        // At 128 kbit/s, each 16000-byte packet is 16000 × 8 / 128000 = 1 s, so 1 s + 1 s + 1 s =
        // 3 s.
        assertEquals(3_000, map.recalculateTime(128_000))
        assertEquals(4_000, map.bufferTimeEstimate) // 3 s in 48 kB of a 64 kB buffer

        // the calculator: 4 s of burst (time unknown), then packets timed by the clock, 1 s each
        var found = -1L
        val timeline = TimelineCalculator(100_000, 1_000) { found = it }
        val ring = RingBuffer(100_000)
        val positions = PositionCalculator(Config.Builder().build(), ring, timeline)
        timeline.reset()
        // Each packet is 1001 bytes in two transfers with 1 s of clock between them, so a
        // clock-timed packet lasts 1 s.
        fun packet() {
            timeline.onBytesTransferred(500)
            advance(1_000)
            timeline.onBytesTransferred(501)
            ring.write(ByteArray(1_001))
        }
        repeat(10) { packet() }
        // One 1001-byte packet's time in ms at the measured bitrate: 8 × 1001 × 1000 / bits per
        // second. Five packets are priced this way, and five are at 1 s.
        val burst = Math.round(8 * 1_001 * 1_000f / timeline.meter.bitrateEstimate)
        assertEquals(5_000 + 5L * burst, timeline.timelineTime)
        // The callback fires one packet before the last, so its value is 1 s short of the final
        // time.
        assertEquals(timeline.timelineTime - 1_000, found) // found before the last packet came
        // With no rewind, the position is the whole timeline, which is the live edge.
        assertEquals(timeline.timelineTime, positions.position)

        // rewinding 2.5 s goes back over the three newest packets
        assertEquals(3_003, timeline.calcOffsetForShift(2_500))
        positions.updateDistanceToLive(positions.duration - 2_500)
        assertEquals(positions.duration - 2_500, positions.position)
        assertEquals(2_500, positions.distanceToLive)

        // the live edge is kept minDistanceToLive away once the duration is known
        positions.doInitialSetupWhenWeEstimateBufferDuration()
        // A target beyond the duration is held back to the minimum distance from live.
        positions.updateDistanceToLive(positions.duration + 5_000)
        assertEquals(positions.duration - Config.MIN_DISTANCE_TO_LIVE, positions.position)

        // paused: the position stays while the buffer fills, and slides back once it is full
        positions.enterPauseMode()
        val paused = positions.position
        repeat(2) { packet() }
        assertEquals(paused, positions.position)
        // Filling the whole ring starts overwriting the data under the paused position.
        ring.write(ByteArray(100_000))
        assertEquals(paused, positions.position)
        advance(1_500)
        // Once the ring is full, each 1.5 s of clock overwrites 1.5 s of the oldest data, and the
        // paused position slides back with it.
        assertEquals(paused - 1_500, positions.position)
        positions.exitPauseMode()
        // Leaving pause puts the position back under the duration-minus-distance rule.
        assertEquals(positions.duration - positions.distanceToLive, positions.position)
    }
}
