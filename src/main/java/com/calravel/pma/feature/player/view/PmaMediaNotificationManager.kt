/*
 * Builds a media-style notification from a media session's playback state and metadata, and uses
 * it to move the bound service into or out of the foreground. The init block sets up the channel
 * id, the system NotificationManager and four fixed actions that send media button intents, then
 * cancels any notification already posted under the fixed id. setService has to be called first:
 * it stores the service and puts it in the foreground with the current session's notification.
 * buildAndNotify then rebuilds the notification on each update, leaves the foreground when
 * playback has stopped and re-enters it otherwise.
 */
package com.calravel.pma.feature.player.view

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver.buildMediaButtonPendingIntent
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds and shows the media playback notification.
 */
@Singleton
class PmaMediaNotificationManager @Inject constructor(@ApplicationContext private val context: Context) {
    private var service: Service? = null
    private val channelId: String
    private val notificationManager: NotificationManager
    private val playAction: NotificationCompat.Action
    private val pauseAction: NotificationCompat.Action
    private val rewind10Action: NotificationCompat.Action
    private val forward30Action: NotificationCompat.Action
    /**
     * Returns null when the controller has no playback state or no metadata yet, and both callers
     * then post nothing. On Android O and later the channel is checked and created before every
     * build.
     */
    private fun getNotification(token: MediaSessionCompat.Token, controller: MediaControllerCompat): Notification? {
        val pbState = controller.playbackState ?: return null
        val mediaMetadata = controller.metadata ?: return null
        val isPlaying = pbState.state == PlaybackStateCompat.STATE_PLAYING
        val description = mediaMetadata.description
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
        val builder = NotificationCompat.Builder(context, channelId)
        var numActions = 0
        // The compact view holds at most three buttons. Each slot gets its own position because
        // the index is read and incremented before the right side runs, so numActions - 1 equals
        // that index. With rewind and fast forward both supported the array becomes [0, 1, 2].
        // With neither, copyOf(1) leaves [0], which is just play or pause.
        val compactIndices = IntArray(3)
        // The rewind and fast-forward buttons are added only when the session's action bitmask
        // includes them, so the compact indices follow the real button order.
        if (pbState.actions and PlaybackStateCompat.ACTION_REWIND != 0L) {
            builder.addAction(rewind10Action)
            compactIndices[numActions++] = numActions - 1
        }
        builder.addAction(if (isPlaying) pauseAction else playAction)
        compactIndices[numActions++] = numActions - 1
        if (pbState.actions and PlaybackStateCompat.ACTION_FAST_FORWARD != 0L) {
            builder.addAction(forward30Action)
            compactIndices[numActions++] = numActions - 1
        }
        // The same stop intent serves as both the MediaStyle cancel button and the swipe-away
        // delete intent, so dismissing the notification stops playback.
        val deleteIntent = buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)
        return builder.setStyle(
            MediaStyle()
                .setMediaSession(token)
                .setShowActionsInCompactView(*(compactIndices.copyOf(numActions)))
                .setShowCancelButton(true)
                .setCancelButtonIntent(deleteIntent)
        )
            .setColor(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                Color.BLACK else Res.color(R.color.player_notification_accent_color)
            )
            .setSmallIcon(R.drawable.ic_radio_white_24dp)
            .setContentIntent(controller.getSessionActivity())
            .setContentTitle(description.title)
            .setContentText(description.subtitle)
            .setLargeIcon(description.iconBitmap)
            .setDeleteIntent(deleteIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    private fun createChannel() {
        // Creating the channel only when the lookup returns null means it is made once and later
        // builds do not touch it again.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(channelId, Res.str(R.string.notification_helper_media_player), NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * A new controller is made for each call. If setService has not run yet, the call only logs a
     * warning, and it does nothing when no notification could be built.
     */
    fun buildAndNotify(token: MediaSessionCompat.Token) {
        val controller = MediaControllerCompat(context, token)
        val notification = getNotification(token, controller)
        val svc = service
        if (svc == null) {
            Log.w(TAG, "service is not set yet")
        } else {
            if (notification != null) {
                val state = controller.playbackState.state
                // When playback has stopped, the notification is reposted only if it is still
                // showing, so a dismissed one is not brought back. stopForeground(false) then
                // leaves the foreground but keeps the notification in place.
                if (state == PlaybackStateCompat.STATE_STOPPED) {
                    if (isActive) {
                        notificationManager.notify(NOTIFICATION_ID, notification)
                    }
                    svc.stopForeground(false)
                } else
                    svc.startForeground(NOTIFICATION_ID, notification)
            }
        }
    }

    /**
     * Holds on to the service for later buildAndNotify calls. From Android 13 the media playback
     * foreground service type is passed too. If the session has no state or metadata yet, the
     * service is not made foreground here.
     */
    fun setService(service: Service) {
        this.service = service
        val token = App.ctx()!!.getMediaSessionHelper().sessionToken
        val notification = getNotification(token, MediaControllerCompat(context, token))
        if (notification != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                service.startForeground(NOTIFICATION_ID, notification)
            else
                service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
        }
    }

    /**
     * Checks whether our media notification is currently shown; assumes it is when that can't be checked.
     */
    private val isActive: Boolean
        get() {
            // activeNotifications needs API 23. If the lookup fails, or the API is too old, the
            // notification counts as shown, so the stopped path still posts it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    val activeNotifications = notificationManager.activeNotifications
                    for (notification in activeNotifications) {
                        if (notification.id == NOTIFICATION_ID) return true
                    }
                    return false
                } catch (e: Exception) {
                    return true
                }
            }
            return true
        }

    companion object {
        private const val TAG = "PmaMediaNotificationManager"
        /**
         * notify, startForeground and cancel all use this one id, so each new notification
         * replaces the one before.
         */
        private const val NOTIFICATION_ID = 412
    }

    init {
        channelId = context.packageName + ".channel.Media"
        notificationManager = context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        playAction = NotificationCompat.Action(
            R.drawable.cast_ic_notification_play,
            context.getString(R.string.cast_play),
            buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY)
        )
        pauseAction = NotificationCompat.Action(
            R.drawable.cast_ic_notification_pause,
            context.getString(R.string.cast_pause),
            buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE)
        )
        rewind10Action = NotificationCompat.Action(
            R.drawable.cast_ic_notification_rewind10,
            context.getString(R.string.cast_rewind_10),
            buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_REWIND)
        )
        forward30Action = NotificationCompat.Action(
            R.drawable.cast_ic_notification_forward30,
            context.getString(R.string.cast_forward_30),
            buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_FAST_FORWARD)
        )
        notificationManager.cancel(NOTIFICATION_ID)
    }
}
