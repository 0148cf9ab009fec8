package com.calravel.pma.feature.alarm.view

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.getSystemService
import com.calravel.R

/**
 * Helper to check user has permitted the use of wake up alarms full screen.
 *
 *  Since [Build.VERSION_CODES.UPSIDE_DOWN_CAKE] this use requires permission.
 */
object CheckFullScreenIntentPermissionHelper {

    /**
     * True when full screen intents may be used; on API 34 and later a false result also shows a
     * prompt, so the context must be able to host a dialog.
     */
    operator fun invoke(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            checkFullScreenIntentPermission(context)
        } else {
            // silently pass on older APIs
            true
        }
    }

    /**
     * Checks whether the user has granted the permission to launch full screen intents using
     * [NotificationManager.canUseFullScreenIntent].
     *
     * If not, prompts the user to open the [Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT]
     * setting to configure it.
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun checkFullScreenIntentPermission(context: Context): Boolean {
        // On a null service the block is skipped and the error below is thrown; otherwise the
        // block returns the permission result.
        context.getSystemService<NotificationManager>()?.also { manager ->
            return manager.canUseFullScreenIntent().also { canUseIt ->
                if (!canUseIt) {
                    // The prompt does not wait for the user, so false is returned while the dialog
                    // is still shown.
                    promptToOpenSystemSetting(context)
                }
            }
        }
        Log.wtf(logTag, "System can't provide Notification Manager service")
        error("System can't provide Notification Manager service")
    }

    private fun promptToOpenSystemSetting(context: Context) {
        // Reuses the alarm permission rationale text, so the message is the same as the exact
        // alarm prompt.
        AlertDialog.Builder(context)
            .setMessage(R.string.alarm_permission_rationale)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                openSetting(context)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun openSetting(context: Context) {
        context.startActivity(
            Intent(
                Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                with(CheckAlarmPermissionHelper) { context.packageNameUri }
            )
        )
    }

    private const val logTag = "CheckFullScreenIntent"
}
