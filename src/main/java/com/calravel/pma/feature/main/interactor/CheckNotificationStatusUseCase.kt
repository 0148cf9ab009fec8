package com.calravel.pma.feature.main.interactor

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Build
import android.util.Log
import com.calravel.App
import com.calravel.configuration.SettingsProvider
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Resolution.DO_NOTHING
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Resolution.ENABLE_IN_APP_SYSTEM_SETTINGS
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase.Resolution.REQUEST_PERMISSION
import com.calravel.pra.app.notifications.areNotificationsFullyEnabled
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeParseException
import javax.inject.Inject

class CheckNotificationStatusUseCase @Inject constructor(
    @ApplicationContext private val app: Context,
) {

    fun onUserAcceptsPermission() {
        // TODO how to track in another activity

    }

    fun onUserDeniesPermission() {
        // TODO how to track in another activity
    }

    operator fun invoke(): Resolution {
        val permissionsDenied = Build.VERSION.SDK_INT >= 33 &&
                app.checkSelfPermission(POST_NOTIFICATIONS).let { it != PERMISSION_GRANTED }
        var resolution = DO_NOTHING
        val hasNotifications = areNotificationsFullyEnabled(app) &&
                !permissionsDenied
        App.ctx()!!.metrics().analytics().notificationStatus(hasNotifications)

        if (hasNotifications) return resolution

        val notificationStatus =
            SettingsProvider.getInstance().notificationStatus

        // Status codes:
        //   -2       the pop-up has been shown again, never ask since
        //   -1       the very first time when we ask to show the pop-up to user
        //   >= 0     epoch day when the pop-up was first shown (so later on, if a month
        //            passed we'll ask user again)
        val stFlag = notificationStatus.get()

        if (stFlag == NOTIFICATION_STATUS_RESOLVED_BY_USER) {

        } else if (stFlag == NOTIFICATION_STATUS_NEVER_SHOWN) {
            notificationStatus.set(LocalDate.now().toEpochDay())
            resolution = if (permissionsDenied) REQUEST_PERMISSION
            else ENABLE_IN_APP_SYSTEM_SETTINGS
        } else if (stFlag >= 0) {
            try {
                val lastDisplayTime = LocalDate.ofEpochDay(stFlag)
                    .plusMonths(1).atStartOfDay()
                if (lastDisplayTime.isBefore(LocalDateTime.now())) {
                    notificationStatus.set(NOTIFICATION_STATUS_RESOLVED_BY_USER)
                    resolution = if (permissionsDenied) REQUEST_PERMISSION
                    else ENABLE_IN_APP_SYSTEM_SETTINGS
                }
            } catch (e: DateTimeParseException) {
                // ignore all cases when data is mangled
                Log.e("CheckNotificationStatus", "Days number is wrong", e)
            }
        } else {
            Log.w("CheckNotificationStatus", "Incorrect days")
        }

        return resolution
    }

    enum class Resolution {
        DO_NOTHING,
        ENABLE_IN_APP_SYSTEM_SETTINGS,
        REQUEST_PERMISSION,
    }

    companion object {
        //do not show second times if user made a choice
        const val NOTIFICATION_STATUS_RESOLVED_BY_USER = -2L

        //show the very first time
        const val NOTIFICATION_STATUS_NEVER_SHOWN = -1L
    }

}
