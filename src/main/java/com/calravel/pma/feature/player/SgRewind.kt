package com.calravel.pma.feature.player

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.calravel.App
import com.calravel.R
import com.calravel.player.SbtMediaItem
import com.calravel.player.SbtMediaSources
import com.calravel.player.SbtPlayer
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.currentJavaZdt
import com.calravel.rbm.data.Stream
import com.calravel.rbm.data.endJavaLocalTime
import com.calravel.rbm.data.endJavaLocalDateTime
import com.calravel.rbm.data.blocked
import com.calravel.rbm.data.ktxTimeZone
import com.calravel.rbm.data.startJavaLocalDayTime
import com.calravel.rbm.data.startJavaLocalTime
import com.calravel.service.ProgramDataProvider
import com.calravel.service.StationsCacheService

import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime

/**
 * SgRewind support.
 */
class SgRewind(
    context: Context,
    private val playerImpl: PlayerImpl,
    private val stationsCacheService: StationsCacheService
) {

    /**
     * Offset from live in seconds, set when jumping to a program start; always zero or negative,
     * and zero means live.
     */
    private var rewindShiftSeconds: Long = 0
    /**
     * Current playback offset from live in seconds; the setter keeps it at zero or below.
     */
    private var rewindSeekSeconds: Long = 0
        set(value) {
            if (value > 0) Log.i("SgRewind", "SgRewind seek ahead of LIVE, reset to 0")
            // can't seek ahead of live
            val seconds = value.coerceAtMost(0)
            // The player is notified with the clamped value before the field is stored, including
            // the reset to 0 in onPlayerStop.
            playerImpl.onSgRewindShiftChanged(seconds.toInt())
            field = seconds
        }

    private var sgRewindSchedule: List<Schedule>? = null

    // totalSeconds / 60 - 1 -- current minute
    private val maxRewindDepthSeconds =
        (context.resources.getInteger(R.integer.sgRewindMaximumRewindDepthMinutes) * 60L - 60L)
    /**
     * With a configured depth of 120 minutes this is 7140 s, or 7,140,000 ms.
     */
    private val maxRewindDepthMillis = 1000L * maxRewindDepthSeconds

    /**
     * Each read gives a new value from 0 to 499 ms, which is subtracted from the position.
     */
    private val positionJitter: Int get() = positionJitterRange.random()
    private val positionJitterRange = 0..499

    companion object {
        /**
         * Reset when SgRewind stream has just started playing.
         */
        var pausedByUser = false

        /**
         * Set while the SgRewind pause timestamp is set.
         */
        var paused = false

        /**
         * Flag indicates when SgRewind seeking in progress.
         * Set when player switched to new seek url.
         */
        var seeking = false
    }

    /**
     * At live the whole depth is the window; after a jump it is the distance back to the jump
     * point, so a shift of -1800 gives 1,800,000 ms.
     */
    private val rewindDurationMillis: Long
        get() = if (rewindShiftSeconds == 0L) maxRewindDepthMillis else -rewindShiftSeconds * 1000L

    /**
     * Live SgRewind duration.
     */
    val duration: Long?
        get() {
            if (isNoSgRewind()) return null
            return rewindDurationMillis
        }

    /**
     * Live SgRewind buffer duration.
     */
    val bufferDuration: Long?
        get() = duration

    /**
     * Wall-clock millis when the user paused, or 0 when not paused; the setter keeps the shared
     * paused flag in step.
     */
    private var pauseTs: Long = 0
        set(value) {
            field = value
            paused = value != 0L
        }

    init {

        playerImpl.addCallback(object : Player.Callback {
            var state: SbtPlayer.PlaybackState? = null
            var playWhenReady: Boolean? = null

            override fun onPlayerStateChanged(
                playbackState: PlaybackState,
                playWhenReady: Boolean
            ) {
                if (isNoSgRewind()) return

                // A pause is taken as READY staying READY while playWhenReady turns false.
                if (state == PlaybackState.READY &&
                    playbackState == PlaybackState.READY &&
                    !playWhenReady
                ) {
                    pauseTs = System.currentTimeMillis()
                } else if (state == PlaybackState.READY &&
                    playbackState == PlaybackState.READY &&
                    playWhenReady
                ) {
                    // On resume, the time spent paused is moved further from live, so a 90 s pause
                    // lowers the seek by 90 s before the stream is rebuilt.
                    if (pauseTs > 0) {
                        rewindSeekSeconds -= (System.currentTimeMillis() - pauseTs) / 1000
                        playShiftedUrl()
                    }
                    pauseTs = 0
                } else if (state == PlaybackState.PREPARING &&
                    playbackState == PlaybackState.READY &&
                    playWhenReady
                ) {
                    // Put paused flag down when sgRewind stream have just start playing
                    pauseTs = 0
                    pausedByUser = false
                } else {
                    // Any other transition clears the pause, so a stale pause is never added on a
                    // later resume.
                    pauseTs = 0
                }

                // The previous state is kept so the next event can tell a pause or resume from a
                // fresh start.
                state = playbackState
                this.playWhenReady = playWhenReady
            }

        })
    }

    /**
     * Current SgRewind position.
     */
    val position: Long?
        get() {
            if (isNoSgRewind()) return null

            sgRewindSchedule?.also { schedule ->
                val nowTime = station.currentJavaZdt().toLocalTime()
                val posTime = nowTime.plusSeconds(rewindSeekSeconds)

                var posRecord: Schedule? = schedule.find { s ->
                    posTime >= s.startJavaLocalTime() &&
                        posTime <= s.endJavaLocalTime()
                }

                // Player paused at program record and previous programs was blocked (as for news/ad)
                // we should return immediately and ask player (view) to update position
                posRecord?.also { posRecord ->
                    if (posRecord.blocked &&
                        posRecord.endJavaLocalTime() < nowTime
                    ) {
                        // The paused record is blocked and has already ended, so playback jumps on
                        // to the next program.
                        onPlayerPlaySgRewindNext()
                        // return meaningless number for position, to make view to update
                        return -1
                    }
                }
            }

            var pauseOffset: Long = 0
            if (pauseTs > 0)
                pauseOffset = System.currentTimeMillis() - pauseTs

            // With depth 7,140,000 ms at live and a seek of -600 s, this gives 6,540,000 ms minus
            // any pause time and jitter.
            return rewindDurationMillis + rewindSeekSeconds * 1000L - pauseOffset - positionJitter
        }

    private val stream: Stream
        get() = playerImpl.stream!!


    private val station: Station
        get() = playerImpl.station!!

    private val isLiveMode: Boolean
        get() = playerImpl.isLiveMode


    /**
     * Loads the SgRewind schedule when live playback starts.
     */
    fun onPlayerPlayLive() {
        if (isNoSgRewind()) return
        loadScheduleAsync()
    }

    fun onPlayerStop() {
        rewindShiftSeconds = 0
        rewindSeekSeconds = 0
    }

    data class SkipStatus(val canSkipPrev: Boolean, val canSkipNext: Boolean)

    val sgRewindSkipStatus: SkipStatus?
        get() {
            if (isNoSgRewind()) return null

            if (playerImpl.isOnDemandMode) return null

            /**
             * Skipping forward is possible only while behind live.
             */
            return SkipStatus(playerImpl.isStarted, rewindSeekSeconds < 0)
        }

    fun onPlayerPlaySgRewindNext() {
        isLiveMode

        // already at live, nothing to skip to
        if (rewindSeekSeconds == 0L) {
            return
        }

        val schedule = sgRewindSchedule
        if (schedule == null) {
            // FIXME implement and update UI status / disable skip buttons
            App.toast("Schedule is not loaded yet")
            return
        }

        val nowTime: LocalTime = station.currentJavaZdt().toLocalTime()
        val posTime = nowTime.plusSeconds(rewindSeekSeconds)

        var newPosRecord: Schedule? =


            schedule.find { s ->
                // do not skip (blocked programs, as for news/ad)
                s.startJavaLocalTime() > posTime &&
                    !s.blocked
            }

        // a program starting in the future can't be played, go back to live then
        rewindShiftSeconds = newPosRecord?.let { newRec ->
            if (!newRec.startJavaLocalTime().isAfter(nowTime))
                // The program has already started, so the shift is negative; a start 40 minutes
                // ago gives -2400.
                ChronoUnit.SECONDS.between(
                    nowTime, newRec.startJavaLocalTime()
                )
            else 0L
        } ?: 0L

        // After a skip, the seek point restarts at the new shift.
        rewindSeekSeconds = rewindShiftSeconds
        playShiftedUrl()
    }

    fun onPlayerPlaySgRewindPrev() {
        isLiveMode

        val schedule = sgRewindSchedule
        if (schedule == null) {
            // FIXME implement and update UI status / disable skip buttons
            App.toast("Schedule is not loaded yet")
            return
        }

        val nowTime: LocalDateTime = station.currentJavaZdt().toLocalDateTime()
        // Stepping back 5 s makes a press just after a program start go to the previous program,
        // not restart the current one.
        val posTime: LocalDateTime = nowTime
            .plusSeconds(rewindSeekSeconds)
            .minusSeconds(5)

        // currently playing record
        var record = schedule.findLast { s ->
            s.startJavaLocalDayTime() < posTime &&
                !s.blocked &&
                // do not skip too much deep (blocked programs, as for news/ad)
                maxRewindDepthSeconds >=
                ChronoUnit.SECONDS.between(s.endJavaLocalDateTime(), nowTime)
        }

        // no match for blocked program
        record = record ?: schedule.find { s ->
            !s.blocked &&
                // do not skip too much deep (blocked programs, as for news/ad)
                maxRewindDepthSeconds >=
                ChronoUnit.SECONDS.between(
                    s.startJavaLocalDayTime(),
                    nowTime
                )
        }

        // The shift is clamped so it never goes deeper than the rewind window.
        record?.also { rec ->
            rewindShiftSeconds = maxOf(
                ChronoUnit.SECONDS.between(
                    nowTime,
                    rec.startJavaLocalDayTime()
                ), -maxRewindDepthSeconds
            )
            rewindSeekSeconds = rewindShiftSeconds
            playShiftedUrl()
        } ?: Log.i("SgRewind", "Can't find program time to play, skip operation")
    }


    private fun loadScheduleAsync() {
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Any, Any, Any?>() {
            // On failure the error is logged and sgRewindSchedule stays as it was, null on first
            // load, so skips show a toast.
            override fun doInBackground(vararg params: Any): Any? {
                return try {
                    loadSchedule()
                } catch (e: Exception) {
                    Log.w("SgRewind", "#loadScheduleAsync/doInBackground error", e)
                    null
                }
            }
        }
        task.execute()
    }

    @VisibleForTesting
    internal fun loadSchedule() {

        // crash() returns null, so a missing station just ends the load.
        val station = playerImpl.station ?: crash() ?: return
        val nowTime = Clock.System.now()


        val nowDate = nowTime.toLocalDateTime(station.ktxTimeZone ?: TimeZone.currentSystemDefault()).date
        val liveSchedule = ProgramDataProvider.orderSchedules(
            stationsCacheService.getLiveSchedule(
                station.id,
                nowDate
            )
        )


        // Early in the day the window reaches into yesterday, so yesterday's schedule is put
        // before today's.
        val enoughDepth = ensureSgRewindDepth(liveSchedule)
        if (!enoughDepth) {
            val prevDate = nowDate.minus(1, DateTimeUnit.DAY)
            // fetch from yesterday and concat
            sgRewindSchedule = ProgramDataProvider.orderSchedules(
                stationsCacheService.getLiveSchedule(
                    station.id,
                    prevDate
                )
            ) + liveSchedule
        } else {
            sgRewindSchedule = liveSchedule
        }
    }

    private fun ensureSgRewindDepth(sgRewindSchedule: List<Schedule>): Boolean {
        // At 01:00 the second of day is 3600, below a depth of 7140, so yesterday must be loaded.
        val nowTime = station.currentJavaZdt().toLocalTime()
        // this reasonably good for a start (when schedule first loaded), when
        // initial schedule start time between 00:00 -- `max sgrewind depth`
        // TODO try use first record start time and local *now* time for calculation
        return nowTime.toSecondOfDay() >= maxRewindDepthSeconds
    }


    private fun isSgRewindReady(): Boolean {
        val src = playerImpl.stream ?: return false
        return playerImpl.isLiveMode && src.isAudioEngineSgRewind &&
                isSgRewindUrl(src.url!!)
    }

    private fun isNoSgRewind(): Boolean = !isSgRewindReady()

    private fun playShiftedUrl() {
        seeking = true
        // Each seek rebuilds the media source with the new offset instead of seeking inside the
        // current stream.
        playerImpl.playerLocal.also {
            val mediaItem = SbtMediaItem(
                Uri.parse(fixUrl(stream.url!!, -rewindSeekSeconds, 20))
            )
            it.prepare(
                SbtMediaSources.of(mediaItem)
            )
            it.setPlayWhenReady(true)
        }
    }

    fun seek(posMs: Long): Boolean {
        if (isNoSgRewind()) return false
        // posMs counts from the start of the window, so with a shift of -1800 and posMs 600000 the
        // seek is -1200.
        rewindSeekSeconds = (posMs - rewindDurationMillis) / 1000L
        playShiftedUrl()
        return true
    }

    fun seekRelative(deltaMs: Long): Boolean {
        if (isNoSgRewind()) return false
        // Integer division drops sub-second deltas; a delta of 999 ms leaves the position
        // unchanged.
        rewindSeekSeconds += deltaMs / 1000L


        playShiftedUrl()
        return true
    }

    /**
     * Returns null so the caller can chain it with ?: return.
     */
    private fun crash(): Nothing? = null
}
