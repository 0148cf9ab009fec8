/*
 * Gives the dependency graph one AlarmService built on the application context.
 */
package com.calravel.pma.feature.alarm.assembly

import android.content.Context
import com.calravel.pma.feature.alarm.data.AlarmService
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object AlarmModule {

    /**
     * Each injection in the singleton component gets this same instance.
     */
    @Provides
    @Singleton
    fun providesAlarmService(@ApplicationContext context: Context): AlarmService = AlarmService(context)
}
