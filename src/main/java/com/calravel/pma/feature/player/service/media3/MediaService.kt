/*
 * Hosts the media3 library session. On creation, it sets up the default media notification with a
 * channel id built from the package name and notification id 412, then registers a listener for
 * refused foreground starts. Every controller receives the injected helper's session. When a
 * foreground start is refused, the listener posts a fallback notice on the same channel and id,
 * creating the channel first if needed. Tapping the notice opens InitialActivity.
 */
package com.calravel.pma.feature.player.service.media3

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.calravel.R
import com.calravel.activity.InitialActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MediaService : Hilt_MediaService() {

    @Inject
    internal lateinit var mediaSessionHelper: MediaSessionHelper

    private lateinit var channelId: String

    override fun onCreate() {
        super.onCreate()
        // channelId is lateinit and must be set here, before the provider is built.
        // ensureNotificationChannel and the fallback notice read it later.
        channelId = "$packageName.channel.Media"
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(channelId)
                .setChannelName(R.string.notification_helper_media_player)
                .setNotificationId(412)
                .build())

        setListener(MediaSessionServiceListener())
    }

    /**
     * The same session instance is returned whatever the ControllerInfo.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession =
        mediaSessionHelper.session

    private inner class MediaSessionServiceListener : MediaSessionService.Listener {
        override fun onForegroundServiceStartNotAllowedException() {
            // Nothing is posted in this case, so no notice tells the user that playback could not
            // resume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Notification permission is required but not granted
                return
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@MediaService)
            ensureNotificationChannel(notificationManagerCompat)
            val builder = NotificationCompat.Builder(this@MediaService, channelId)
                .setSmallIcon(R.drawable.media3_notification_small_icon)
                .setContentTitle("Playback cannot be resumed")
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText("Press on the play button on the media notification if it\n is still present, otherwise please open the app to start the playback and re-connect the session\n to the controller")
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
            backStackedActivity?.let { builder.setContentIntent(it) }
            // This uses the same id as the media notification, so posting it replaces whatever is
            // shown under 412.
            notificationManagerCompat.notify(412, builder.build())
        }
    }

    val backStackedActivity: PendingIntent?
        get() = singleTopActivity

    /**
     * Below API 26 channels do not exist, so nothing is done. Otherwise the channel is created
     * only when absent, so an existing channel keeps its name and importance.
     */
    internal fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        if (Build.VERSION.SDK_INT < 26) {
            return
        }
        if (notificationManagerCompat.getNotificationChannel(channelId) == null) {
            notificationManagerCompat.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    "Playback cannot be resumed",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    private val singleTopActivity: PendingIntent
        get() {
            // FLAG_IMMUTABLE exists only from API 23. With request code 0 and FLAG_UPDATE_CURRENT,
            // every access maps to the same PendingIntent, updated with the new Intent.
            val immutableFlag =
                if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0
            return PendingIntent.getActivity(
                this, /* requestCode= */ 0, Intent(this, InitialActivity::class.java),
                immutableFlag or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

    companion object {
        private const val TAG: String = "PmaMediaService"
    }
}
