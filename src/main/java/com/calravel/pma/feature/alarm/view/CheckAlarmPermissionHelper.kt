/*
 * Answers whether the app may schedule exact alarms, and on API 31 and later asks the user to open
 * the system setting when it may not. Callers invoke the object directly, and on older APIs the
 * answer is always true. The dialog is a side effect, and the result comes back at once, so a
 * false answer does not wait for the user's choice. The package URI extension is also used by the
 * full-screen intent helper.
 */
package com.calravel.pma.feature.alarm.view

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import com.calravel.R

/**
 * Helper to check user has permitted the use of [AlarmManager.setExact].
 *
 *  Since API 31 ([Build.VERSION_CODES.S]), exact alarms must be [require permission][AlarmManager.canScheduleExactAlarms].
 */
object CheckAlarmPermissionHelper {

    operator fun invoke(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkPermission(context)
        } else {
            // silently pass on older APIs
            true
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun checkPermission(context: Context): Boolean {
        // The return inside also exits checkPermission, so the lines below run only when no
        // AlarmManager is available.
        context.getSystemService<AlarmManager>()?.also { alarmManager ->
            return alarmManager.canScheduleExactAlarms().also { canScheduleExactAlarms ->
                if (!canScheduleExactAlarms) {
                    promptToOpenSystemSetting(context)
                }
            }
        }
        Log.wtf(logTag, "System can't provide Alarm Manager service")
        // error throws IllegalStateException, so a missing AlarmManager ends the call instead of
        // returning a value.
        error("System can't provide Alarm Manager service")
    }

    private fun promptToOpenSystemSetting(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.alarm_permission_rationale)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                context.openAlarmSystemSetting()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun Context.openAlarmSystemSetting() {
        startActivity(
            Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                packageNameUri
            )
        )
    }

    /**
     * For a package named a.b this gives the intent data package:a.b.
     */
    internal val Context.packageNameUri: Uri
        get() = Uri.parse("package:$packageName")

    private const val logTag = "CheckAlarmPermission"

}
