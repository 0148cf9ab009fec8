/*
 * Maps a schedules XML reply: inline schedule elements fill schedules, while strict=false skips
 * unknown elements.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.data.Schedule
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

@Root(strict = false)
internal class SchedulesResponse {
    @field:ElementList(inline = true, name = "list")
    var schedules: MutableList<Schedule> = mutableListOf<Schedule>()

}
