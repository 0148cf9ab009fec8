package com.calravel.model.impl

import com.calravel.pma.feature.floridachannelschedule.interactor.ScheduleEntry
import com.calravel.rbm.data.Segment
import java.util.Date

/** A channel schedule entry as a segment of the feed it is shown in: its audio, times and text. */
internal fun ScheduleEntry.toSegment(): Segment = Segment().also { segment ->
    segment.title = title
    // Adds to the segment's own author list.
    segment.authors.add(author)
    segment.segmentDescription = description
    segment.shortDescription = content
    segment.url = link
    // An empty enclosure URL becomes null, the segment's "no audio".
    segment.audioUrl = enclosureUrl.ifEmpty { null }
    segment.startDate = startDateTime
    segment.endDate = endDateTime
    // The air date is the start time as a Date.
    segment.airDate = Date.from(startDateTime.toInstant())
}
