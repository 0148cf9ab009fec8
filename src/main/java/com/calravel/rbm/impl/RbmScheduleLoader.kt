/*
 * Fetches one station's schedules for a single day from the XML endpoint, sending the day in basic
 * ISO form and stamping that same day onto every returned schedule.
 */
package com.calravel.rbm.impl

import com.calravel.common.ktx.kotlinx.datetime.formatBasicIsoDate
import com.calravel.rbm.data.Schedule
import kotlinx.datetime.LocalDate

object RbmScheduleLoader {

    fun loadSchedules(baseUrl: String, stationId: Int, day: LocalDate): List<Schedule> {
        val formattedDate = day.formatBasicIsoDate()
        val url = "$baseUrl/v2/stations/$stationId/schedules.xml?date=$formattedDate"
        return SimpleXmlHttpClient.doRequest(SchedulesResponse::class.java, url)
            .schedules
            .apply { forEach { schedule -> schedule.day = day } }
    }
}
