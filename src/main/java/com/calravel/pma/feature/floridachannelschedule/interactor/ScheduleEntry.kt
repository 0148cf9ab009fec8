/*
 * One schedule item that the API orders by startDateTime. endDateTime may be null, so callers must
 * handle entries without an end time.
 */
package com.calravel.pma.feature.floridachannelschedule.interactor

import java.time.ZonedDateTime

data class ScheduleEntry(
    val author: String,
    val title: String,
    val description: String,
    val content: String,
    val link: String,
    val enclosureUrl: String,
    val startDateTime: ZonedDateTime,
    val endDateTime: ZonedDateTime?,
)
