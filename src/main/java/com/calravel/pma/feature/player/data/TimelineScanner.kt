package com.calravel.pma.feature.player.data

import android.os.Handler
import android.os.Looper
import com.calravel.pma.feature.player.Player
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Reads the player's position, duration and buffered duration once a second on the main thread,
 * while there are listeners and playback is started, and hands them to the listeners with a flag
 * for each value that changed since the last tick.
 */
internal class TimelineScanner(private val player: PlayerImpl) {

    /**
     * Copy-on-write, so a listener can remove itself while scan loops over the list.
     */
    val listeners: MutableList<Player.OnTimelineChangeListener> = CopyOnWriteArrayList()

    /**
     * Ticks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var lastPosition = UNKNOWN
    private var lastDuration = UNKNOWN
    private var lastBuffered = UNKNOWN

    private val tick = object : Runnable {
        override fun run() {
            scan()
            // Reschedules only while running, so a stop also ends a tick that is already underway.
            if (running) handler.postDelayed(this, INTERVAL_MS)
        }
    }

    /**
     * Starts the ticks when there are listeners and stops them when there are none; the next tick
     * reports every value as changed, so a listener that just came gets them all.
     */
    fun ensureWorkingState() {
        lastPosition = UNKNOWN
        lastDuration = UNKNOWN
        lastBuffered = UNKNOWN
        val shouldRun = listeners.isNotEmpty()
        if (shouldRun && !running) {
            running = true
            // Posted, not run at once, so the first scan comes on a later main-loop turn.
            handler.post(tick)
        } else if (!shouldRun && running) {
            running = false
            handler.removeCallbacks(tick)
        }
    }

    private fun scan() {
        // While playback isn't started, nothing is reported and the last values stay as they are;
        // the ticks go on.
        if (!player.isStarted) return
        val position = player.position
        val duration = player.duration
        val buffered = player.bufferDuration
        for (listener in listeners) {
            listener.onTimelineChange(
                position, position != lastPosition,
                duration, duration != lastDuration,
                buffered, buffered != lastBuffered
            )
        }
        // Stored after the loop, so every listener gets the same changed flags.
        lastPosition = position
        lastDuration = duration
        lastBuffered = buffered
    }

    private companion object {
        const val INTERVAL_MS = 1000L
        /**
         * Marks no reading yet. The next reading is flagged as changed unless it is Long.MIN_VALUE
         * itself.
         */
        const val UNKNOWN = Long.MIN_VALUE
    }
}
