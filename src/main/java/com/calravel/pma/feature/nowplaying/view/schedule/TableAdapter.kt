/*
 * Maps a station's multi-day schedule onto a horizontal pixel axis and serves the table cells
 * visible in a pixel range, loading each day lazily. At construction the days around today are
 * split into one chunk per day, each as wide as its minute count in 15-minute cells, and the
 * time-to-pixel scale is fixed from the summed width. The table calls getCells with its visible
 * range; each overlapping chunk returns its cached cells or a placeholder cell and, depending on
 * its state and age, asks for a reload. Reload requests are debounced on the main looper and
 * loaded in an AsyncTask. The result is stored back into the chunk's state, followed by
 * notifyDataUpdated so the table asks for cells again.
 */
package com.calravel.pma.feature.nowplaying.view.schedule

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper

import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.blocked
import com.calravel.rbm.data.endJavaLocalDateTime
import com.calravel.rbm.data.ktxTimeZone
import com.calravel.rbm.data.startJavaLocalDayTime
import com.calravel.service.ProgramDataProvider

import java.time.ZoneId
import java.time.temporal.ChronoUnit

import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toJavaLocalDate
import kotlinx.datetime.toJavaZoneId
import kotlinx.datetime.toLocalDateTime

/**
 * Computes the size and position of elements in the schedule table.
 * Also provides data for visible range.
 *
 * @param table - the table reacting on adapter's notifications
 * @param station - station which schedule is used in the table
 * @param dataProvider - provides data
 * @param extraDaysAround - the number of days to show before and after today
 * @param clock - the source of the current time
 */
class TableAdapter(
    private val table: Table,
    private val station: Station,
    private val dataProvider: ProgramDataProvider,
    extraDaysAround: Int = 2,
    private val clock: Clock = Clock.System
) {

    companion object {
        const val REQUEST_DEBOUNCE_TIMEOUT_MS = 300L
        /* Cached data expires after that and should be refreshed. */
        const val EXPIRATION_OF_DATA_MILLIS = 14700 * 60000L
        const val EXPIRATION_OF_ERROR_MILLIS = 2_000L
        const val EXPIRATION_OF_LOADING_MILLIS = 5_000L
    }
    private val totalDays: Int
    private val chunks: List<Chunk>
    private val startEpochSeconds: Long
    private val endEpochSeconds: Long
    internal val totalWidthPx: Int
    private val totalDurationSeconds: Long
    internal val secondsPerPixel: Double

    init {
        require(extraDaysAround >= 0) { "extraDaysAround (=$extraDaysAround) should be 0 or positive, " }
        // The !! throws if the station has no time zone; every date and pixel value below is
        // computed in that zone.
        val timeZone = station.ktxTimeZone!!
        // The first day shown is today minus extraDaysAround in the station's zone; with the
        // default 2, five days are shown, from two days ago to two days ahead.
        val currentDate = clock.now()
            .minus(extraDaysAround, DateTimeUnit.DAY, timeZone)
            .toLocalDateTime(timeZone).date
        totalDays = extraDaysAround * 2 + 1
        val days = generateSequence(currentDate) { day -> day.plus(1, DateTimeUnit.DAY) }
        // Each day's width is its zone-aware minute count in whole 15-minute cells, and the
        // running sum gives the chunk bounds, e.g. widths [w, w, w] fold to [0, w, 2w, 3w] and
        // pair into (0,w), (w,2w), (2w,3w). The day sequence is endless, so take(totalDays) is
        // what ends it.
        chunks = days
            .map { day -> timeZone.minutesInDay(day) }
            .map { minutes -> minutes.minutesInDayToPx() }
            .runningFold(0) { start, width -> start + width }
            .zipWithNext { start, end -> Pair(start, end) }
            .zip(days) { (left, right), day -> Chunk(day, left, right) }
            .take(totalDays)
            .toList()

        val startOfDay = currentDate.atStartOfDayIn(timeZone)
        startEpochSeconds = startOfDay.epochSeconds
        // Adding calendar days in the zone, rather than a fixed 86400 s each, keeps the end
        // aligned with the last chunk even across clock shifts.
        endEpochSeconds = startOfDay.plus(totalDays, DateTimeUnit.DAY, timeZone).epochSeconds

        totalWidthPx = chunks.last().right
        totalDurationSeconds = endEpochSeconds - startEpochSeconds
        // This is an average over the whole span; with 1440-minute days each day is 96 cells wide,
        // so this equals 900 / CELL_WIDTH_PX.
        secondsPerPixel = totalDurationSeconds.toDouble() / totalWidthPx
    }

    /**
     * Returns the relative offset from 0 to [totalWidthPx] for current time
     */
    fun calcOffsetForCurrentTime(): Float {
        // The table's shiftCurrentTimeSeconds is added before mapping, so the marker can be moved
        // away from the clock's time.
        val time = clock.now().epochSeconds + table.shiftCurrentTimeSeconds
        return calcOffsetForEpochSeconds(time)
    }

    /**
     * Returns the relative offset from 0 to [totalWidthPx] for the given [timeEpochSeconds].
     */
    private fun calcOffsetForEpochSeconds(timeEpochSeconds: Long): Float {
        val offsetSeconds = timeEpochSeconds - startEpochSeconds
        // Times before the first day or after the last are clamped to the edges, keeping the
        // result within 0..totalWidthPx; a time halfway through the span maps to totalWidthPx / 2.
        val seconds = offsetSeconds.coerceIn(0, totalDurationSeconds)
        val offsetPixels = totalWidthPx * seconds
        return (offsetPixels.toFloat() / totalDurationSeconds)
    }

    /**
     * Calculates the time in epoch seconds which corresponding
     * to the given relative position within [0; [totalWidthPx]]
     */
    fun calcTimeForPosition(x: Int): Long {
        // This is the inverse of the offset mapping, using Long integer division, so the result is
        // truncated to whole seconds; x = totalWidthPx gives endEpochSeconds.
        return startEpochSeconds + x * totalDurationSeconds / totalWidthPx
    }

    /* returns the width in pixels */
    private fun Int.minutesInDayToPx(): Int {
        // Only whole 15-minute cells count: 1440 minutes gives 96 cells, and a 1380-minute day
        // gives 92.
        val widthMin = this / 15
        val repeat = this % 15
        return widthMin * Table.CELL_WIDTH_PX
    }

    /**
     * Asks to update the view.
     */
    fun notifyDataUpdated() {
        table.dataUpdated()
    }

    /**
     * Load schedule for given date.
     */
    @SuppressWarnings("WeakerAccess")
    internal fun loadSchedule(day: LocalDate): ProgramDataProvider.CacheRecord {
        return dataProvider.loadSchedule(station, day)
    }

    internal fun now(): Long = System.currentTimeMillis()

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Debounces [loadSchedulesAsync].
     */
    private fun Chunk.requestSchedules() {
        // Removing every pending callback on this shared handler, not only this chunk's, means
        // that when several chunks ask within 300 ms only the last one loads; the others keep
        // their state and ask again on their next getCells.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(
            { loadSchedulesAsync() },
            REQUEST_DEBOUNCE_TIMEOUT_MS)
    }

    private fun Chunk.loadSchedulesAsync() {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<Any, Any, DataState>() {
            override fun onPreExecute() {
                // This runs on the main thread before the load; switching to WaitingForData stops
                // requestCells from asking again until the loading timeout passes.
                data = DataState.WaitingForData(with(Chunk) { loadingCell() }, now())
                notifyDataUpdated()
            }

            override fun doInBackground(vararg params: Any?): DataState? {
                // This runs off the main thread, and each provider record becomes a new state
                // stamped with the current time, so the matching expiry in requestCells restarts
                // from here.
                val record = loadSchedule(day)
                return when (record) {
                    is ProgramDataProvider.CacheRecord.Failed -> {
                        val errorCell = with(Chunk) { loadingCell("Error. Reload...") }
                        DataState.Fail(errorCell, now())
                    }
                    is ProgramDataProvider.CacheRecord.Successful -> {
                        val cells = record.data.toCells(left)
                        DataState.Data(cells, now())
                    }
                    is ProgramDataProvider.CacheRecord.Updating -> {
                        // An in-progress record keeps the chunk waiting, so it is asked again
                        // after EXPIRATION_OF_LOADING_MILLIS.
                        val errorCell = with(Chunk) { loadingCell("Still loading...") }
                        DataState.WaitingForData(errorCell, now())
                    }
                }
            }

            override fun onPostExecute(result: DataState?) {
                if (result == null) return
                // The state is replaced on the main thread, and then the table is told to redraw
                // and request cells again.
                data = result
                notifyDataUpdated()
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /* Map schedules to tableCells: add offset and filter out cells which are too narrow */
    @SuppressWarnings("WeakerAccess")
    internal fun List<Schedule>.toCells(offset: Int): List<TableCell> {
        val stationTimeZone = station.ktxTimeZone!!.toJavaZoneId()
        return this
            .mapNotNull { schedule ->
                val (start, duration) = schedule.startTimeAndDurationMinutes(stationTimeZone)
                // Programs shorter than one 15-minute cell are dropped; a program at 06:30 lasting
                // 45 minutes becomes left = offset + 26 cells and width = 3 cells, in
                // CELL_WIDTH_PX units.
                val cell = if (duration < 15) null else
                    TableCell(
                        left = start.toPx() + offset,
                        width = duration.toPx(),
                        text = schedule.program?.title ?: "",
                        restricted = schedule.blocked)
                cell
            }
    }

    /**
     * It multiplies before dividing so partial cells keep pixel precision; 20 minutes gives 4/3 of
     * a cell, rounded down.
     */
    private fun Int.toPx() = this * Table.CELL_WIDTH_PX / 15

    /* returns the start offset from the beginning of the day and the duration, in minutes */
    private fun Schedule.startTimeAndDurationMinutes(timeZone: ZoneId): Pair<Int, Int> {
        // Both values are measured between zoned instants, so clock shifts inside the day count as
        // real elapsed minutes, matching the zone-aware chunk widths.
        val scheduleDay = day.toJavaLocalDate()
        val beginOfDay = scheduleDay.atStartOfDay(timeZone)
        val beginning = startJavaLocalDayTime().atZone(timeZone)
        val end = endJavaLocalDateTime().atZone(timeZone)
        return beginOfDay.until(beginning, ChronoUnit.MINUTES).toInt() to
                beginning.until(end, ChronoUnit.MINUTES).toInt()
    }

    /**
     * @param left - left bound of requested range
     * @param right - right bound of requested range
     */
    @Suppress("WeakerAccess")
    internal fun getCells(left: Int, right: Int): List<TableCell> {
        lastRequestTime = now()
        return buildList {
            // Chunks are in ascending pixel order: chunks ending at or before left are skipped and
            // the loop stops at the first chunk reaching right, so only overlapping chunks are
            // queried and may trigger loads.
            for (chunk in chunks) {
                if (chunk.right <= left) continue
                val cells = checkNotNull(chunk.requestCells(left, right)) {
                    "Should not request in chunks which are out of bounds"
                }
                addAll(cells)
                if (chunk.right >= right) break
            }
        }
    }

    private var lastRequestTime = 0L

    private fun Chunk.requestCells(rLeft: Int, rRight: Int): List<TableCell>? {
        // The requested range's right edge is inclusive: for chunk (0,100), a request (100,200)
        // does not intersect but (50,100) does.
        val intersects = rLeft < right && rRight >= left
        if (!intersects) return null
        // Each state returns what it has at once and decides whether to ask for a reload: data
        // after EXPIRATION_OF_DATA_MILLIS, loading after 5 s, errors after 2 s, and a
        // never-requested chunk at once.
        return when (val data = data) {
            is DataState.Data -> {
                data.searchWithin(maxOf(left, rLeft), minOf(right, rRight))
                    .also {
                        data.ifExpires(EXPIRATION_OF_DATA_MILLIS) { requestSchedules() }
                    }
            }
            is DataState.WaitingForData -> {
                data.cells
                    .also {
                        data.ifExpires(EXPIRATION_OF_LOADING_MILLIS) { requestSchedules() }
                    }
            }
            is DataState.NotRequestedYet -> {
                data.cells
                    .also {
                        requestSchedules()
                    }
            }
            is DataState.Fail -> {
                data.cells
                    .also {
                        data.ifExpires(EXPIRATION_OF_ERROR_MILLIS) { requestSchedules() }
                    }
            }
        }
    }

    private fun DataState.ifExpires(time: Long, doWhenExpired: () -> Unit) {
        // Age is measured with now(), the same wall clock used to stamp the states.
        if ((now() - this.time) >= time) {
            doWhenExpired()
        }
    }

    private fun DataState.Data.searchWithin(left: Int, right: Int): List<TableCell> {
        return buildList {
            for (cell in cells) {
                // This relies on cells being ordered by left, because the loop stops at the first
                // cell starting at or after the range's right edge.
                if (cell.left < right && cell.right >= left) {
                    add(cell)
                    continue
                }
                if (cell.left >= right) break
            }
        }
    }

    /**
     * Every state carries the cells to draw and the wall-clock millis when it was set; the
     * placeholder states hold a single cell spanning the whole chunk.
     */
    private sealed class DataState(val cells: List<TableCell>, val time: Long) {
        class NotRequestedYet(emptyCell: TableCell) : DataState(listOf(emptyCell), 0L)
        class WaitingForData(emptyCell: TableCell, time: Long) : DataState(listOf(emptyCell), time)
        class Fail(errorCell: TableCell, time: Long) : DataState(listOf(errorCell), time)
        class Data(cells: List<TableCell>, time: Long) : DataState(cells, time)
    }

    /**
     * Represents one calendar day of the table, with its pixel bounds on the shared axis and its
     * current load state; its right bound equals the next chunk's left.
     */
    private class Chunk(
            val day: LocalDate,
            val left: Int,
            val right: Int,
    ) {
        companion object {
            /**
             * Builds a placeholder cell covering the whole chunk, used for the queued, loading and
             * error states.
             */
            fun Chunk.loadingCell(text: String = "Loading..."): TableCell {
                return TableCell(
                    left = left,
                    width = right - left,
                    text = text,
                    restricted = false
                )
            }
        }

        /**
         * A new chunk starts as not requested, so the first getCells that touches it triggers a
         * load.
         */
        var data: DataState = DataState.NotRequestedYet(loadingCell("In queue..."))
    }
}
