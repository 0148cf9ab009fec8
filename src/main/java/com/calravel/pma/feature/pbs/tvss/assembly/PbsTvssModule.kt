/*
 * Supplies one ScheduleManager per PbsTvssScope, built from the schedule API key string resource
 * and the shared PbsScheduleApi instance; the module is exempt from Hilt's install check.
 */
package com.calravel.pma.feature.pbs.tvss.assembly

import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi
import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck

@Module
@DisableInstallInCheck
object PbsTvssModule {

    @PbsTvssScope
    @Provides
    fun provideScheduleManager(): ScheduleManager {
        return ScheduleManager(
            App.ctx()!!.getString(R.string.scheduleApiKey),
            PbsScheduleApi.get()
        )
    }
}
