package com.calravel.pma.feature.alarm.view

import android.content.Context
import android.content.Intent
import com.calravel.pma.feature.alarm.data.AlarmService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Sets the wake-up alarm again after the device has booted (platform alarms do not survive it).
 */
@AndroidEntryPoint
class StartupReceiver : Hilt_StartupReceiver() {

    @Inject
    lateinit var alarmService: AlarmService

    override fun onReceive(context: Context, intent: Intent) {
        // Must come first: it injects alarmService, and reading the lateinit field earlier would
        // throw.
        super.onReceive(context, intent)
        // Other actions still lead to injection but are otherwise ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            alarmService.acquireLocks()
        }
    }
}
