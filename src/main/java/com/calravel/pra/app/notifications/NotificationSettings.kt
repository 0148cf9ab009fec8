@file:JvmName("NotificationSettings")

package com.calravel.pra.app.notifications

import android.app.AlertDialog
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.calravel.R
import com.calravel.pra.common.AppStrings

private const val TAG = "NotificationSettings"

/**
 * Check whether all notification flags have been "turned on" and return `true` if the user is
 * receiving system notifications, otherwise `false`. For Android versions prior to O, macro
 * notifications are just either on or off. But for Android O and greater, notifications are
 * divided into channels, etc. In that case, we want to return `true` only if **all** supported
 * channels are available to receive notifications.
 *
 * @param context the Context
 * @return `true` if all types of notifications have been turned on, otherwise `false`
 */
fun areNotificationsFullyEnabled(context: Context): Boolean {
    val manager = NotificationManagerCompat.from(context)
    // The app-wide switch is checked first; when it is off, channel state does not matter.
    if (!manager.areNotificationsEnabled()) {
        return false
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // A single disabled channel makes the whole result false; with no channels the result is
        // true.
        for (channel in manager.notificationChannels) {
            if (!manager.isChannelFullyEnabled(channel)) return false
        }
    }
    return true
}

/**
 * Check whether the provided channel is fully enabled. "Fully enabled" is defined as having an
 * importance other than [NotificationManagerCompat.IMPORTANCE_NONE] AND not being part of a blocked
 * [android.app.NotificationChannelGroup].
 *
 * @param channel to check for enablement
 * @return `true` if **fully** enabled
 */
private fun NotificationManagerCompat.isChannelFullyEnabled(channel: NotificationChannel): Boolean {
    // A channel set to IMPORTANCE_NONE delivers nothing, even while its group is enabled.
    if (channel.importance == NotificationManagerCompat.IMPORTANCE_NONE) {
        return false
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Channel groups can be blocked only from P on, so the group is looked up on P and above
        // alone.
        val group = getNotificationChannelGroup(channel.group)
        // A channel with no group, or one whose group is not found, is treated as not blocked.
        if (group != null && group.isBlocked) {
            return false
        }
    }
    return true
}

/**
 * Prompt the user with a dialog that offers to launch the system settings where the user can change
 * notification preferences. Upon choosing to change the settings, the user is taken to the
 * appropriate screen, depending on the SDK version where this method is invoked.
 *
 * @param context the Context
 */
fun promptUserToChangeNotificationSettings(context: Context) {
    AlertDialog.Builder(context)
        .setTitle(
            AppStrings.format(
                context.getString(R.string.messaging_service_notification),
            ),
        )
        .setMessage(context.getString(R.string.messaging_service_settings_dlg_description))
        .setPositiveButton(
            context.getString(R.string.messaging_service_settings_dlg_button)
        ) { _, _ -> openSystemNotificationSettings(context) }
        .setCancelable(true)
        .show()
}

fun openSystemNotificationSettings(context: Context) {
    // Opens the settings screen for this app's own package.
    openSystemNotificationSettings(context, context.packageName)
}

/**
 * Attempt to launch into the system notification settings screen of the given package. Nothing
 * happens on SDK versions below O.
 *
 * @param context application or activity context
 * @param packageName the package whose notification settings are opened
 */
private fun openSystemNotificationSettings(context: Context, packageName: String) {
    when {
        // Below O neither branch matches, so no screen is opened.
        Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> {

            // On O, open the notification settings screen.
            val intent = Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
            context.startActivity(intent)
        }
        Build.VERSION.SDK_INT > Build.VERSION_CODES.O -> {

            // Same screen, started in a new task.
            Intent().apply {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                // From above O the screen is started in a new task, which lets a non-activity
                // context start it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also { context.startActivity(it) }
        }
    }
}
