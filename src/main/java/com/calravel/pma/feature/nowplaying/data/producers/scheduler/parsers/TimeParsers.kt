package com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers

import com.calravel.pma.feature.nowplaying.data.events.Interval
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException

object TimeParsers {

    /**
     * For data that carries no times (a snapshot of what is on now): on air from now for
     * [duration], whatever the texts say.
     */
    @JvmStatic
    fun durationFromNow(duration: Duration): TimeParser = TimeParser { _, _, _ ->
        val now = LocalDateTime.now()
        // Reads the device clock on each call, so every parse starts at the moment it runs.
        Interval(now, now.plus(duration))
    }

    /**
     * ISO 8601 date-times ("2024-05-01T10:00:00", a space allowed for the "T", an offset or zone
     * optional); a time alone ("10:00:00") is taken on the play date ("2024-05-01"). Times without
     * an offset are at the station's UTC offset of [offsetHours] hours. The interval is in the
     * device's local time.
     * An unreadable start gives an interval ending at [LocalDateTime.MIN] (dropped later); a
     * missing or unreadable end leaves it open ([LocalDateTime.MAX]); an end before the start is on
     * the next day (a song over midnight).
     */
    @JvmStatic
    fun iso8601(offsetHours: Int): TimeParser {
        // ZoneOffset.ofHours throws for offsets outside -18 to 18, when the parser is made rather
        // than when it is used.
        val stationOffset = ZoneOffset.ofHours(offsetHours)
        return TimeParser { playDate, startTime, endTime ->
            val start = parseLocal(playDate, startTime, stationOffset)
                ?: return@TimeParser Interval(LocalDateTime.MIN, LocalDateTime.MIN)
            // For example, start 23:58 and end 00:02 on the same play date give an end of 00:02 on
            // the next day.
            val end = parseLocal(playDate, endTime, stationOffset)
                ?.let { if (it.isBefore(start)) it.plusDays(1) else it }
                ?: LocalDateTime.MAX
            Interval(start, end)
        }
    }

    private fun parseLocal(playDate: String, time: String, stationOffset: ZoneOffset): LocalDateTime? {
        // Only the first space becomes 'T', so "2024-05-01 10:00:00" parses as ISO.
        val text = time.trim().replaceFirst(' ', 'T')
        val dateTime = when {
            text.isEmpty() -> return null
            // A text that already holds a date, marked by a 'T', ignores the play date. A time
            // alone needs one.
            text.contains('T') -> text
            playDate.isBlank() -> return null
            else -> playDate.trim() + 'T' + text
        }
        return try {
            // The zoned form is tried first, so an offset or zone in the text wins over the
            // station offset.
            val zoned = when (val parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(dateTime, ZonedDateTime.FROM, LocalDateTime.FROM)) {
                is ZonedDateTime -> parsed
                else -> (parsed as LocalDateTime).atZone(stationOffset)
            }
            // For example, "10:00" at offset 2 on a device in UTC gives 08:00.
            zoned.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime()
        } catch (e: DateTimeParseException) {
            // Only parse errors give null. Any other exception propagates to the caller.
            null
        }
    }
}
