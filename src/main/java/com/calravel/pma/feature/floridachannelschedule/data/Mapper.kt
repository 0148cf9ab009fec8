/*
 * Converts a parsed broadcast schedule into flat ScheduleEntry items, channel by channel. Each
 * entry's UTC times are shifted to US Eastern and formatted into an HTML body naming its channel
 * and airing window, and entries lacking a start time or title are dropped.
 */
package com.calravel.pma.feature.floridachannelschedule.data

import com.calravel.pma.feature.floridachannelschedule.data.Response.Channel
import com.calravel.pma.feature.floridachannelschedule.data.Response.Entry
import com.calravel.pma.feature.floridachannelschedule.interactor.ScheduleEntry
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** Turns a parsed schedule into the entries of all its channels. */
internal class Mapper {
  fun convert(response: Response): List<ScheduleEntry> = response.channels.flatMap { it.toFeedEntries() }
}

internal fun Channel.toFeedEntries(): List<ScheduleEntry> {
  return schedule.mapNotNull { scheduleEntry ->
    scheduleEntry.toFeedEntry(this)
  }
}

/**
 * Formats with the default locale on a 12-hour clock with an AM/PM marker.
 */
private val dateTimeFormatter = DateTimeFormatter.ofPattern("E MMM dd yyyy h:mm a")

private fun Entry.toFeedEntry(channel: Channel): ScheduleEntry? {
  val localStartTime: ZonedDateTime = start_time_utc?.toLocalTimeInEastCoast() ?: return null
  val title = title ?: return null
  // An end time is optional and falls back to "TBA".
  val localEndTime: ZonedDateTime? = end_time_utc?.toLocalTimeInEastCoast()

  val startTime: String = dateTimeFormatter.format(localStartTime)
  val endTime: String = localEndTime?.let { dateTimeFormatter.format(it) } ?: "TBA"

  val body = "<em>${channel.title}</em><br>" +
      "<b>Airing:</b><br>$startTime to<br>$endTime"

  return ScheduleEntry(
      author = "Statehouse Public Broadcasting",
      title = title,
      description = body,
      content = body + "<br><br>LIVE STREAMS and TV 24/7 events begin streaming at their scheduled " +
          "start times. Audio is available when events officially convene.",
      link = "http://statehouse-broadcasting.example",
      enclosureUrl = url,
      startDateTime = start_time_utc,
      endDateTime = end_time_utc
  )
}

private fun ZonedDateTime.toLocalTimeInEastCoast(): ZonedDateTime {
  // Follows daylight saving, so 18:00 UTC becomes 2:00 PM in summer and 1:00 PM in winter.
  return withZoneSameInstant(ZoneId.of("US/Eastern"))
}
