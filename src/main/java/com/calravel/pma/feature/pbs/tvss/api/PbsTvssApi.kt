package com.calravel.pma.feature.pbs.tvss.api

import com.calravel.pma.feature.pbs.tvss.ScheduleManager

/** What the TV schedule feature gives the rest of the app. */
interface PbsTvssApi {
    /**
     * Callers reach it through PbsTvss.injector(), which builds the component once.
     */
    val scheduleManager: ScheduleManager
}
