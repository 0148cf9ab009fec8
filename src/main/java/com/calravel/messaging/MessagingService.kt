/*
 * Receives push messages and turns each into a system notification whose tap opens InitialActivity
 * with the message's data as extras. onMessageReceived hands the RemoteMessage to the companion's
 * createNotification, which converts it to an Intent, makes sure the channel exists and then posts
 * the notification. A counter in the companion, shared by every call in the process, gives each
 * notification its own id and PendingIntent request code. onNewToken only forwards the token
 * change to the injected CloudMessaging.
 */
package com.calravel.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.calravel.commons.extension.android.app.PendingIntents
import com.calravel.pra.common.AppStrings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.JvmStatic

@AndroidEntryPoint
class MessagingService : Hilt_MessagingService() {
    /**
     * Set by Hilt injection; only onNewToken uses it.
     */
    @Inject lateinit var cloudMessaging: CloudMessaging

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The token itself is not passed on; CloudMessaging is only told that a new one exists.
        cloudMessaging.onFcmNewToken()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        createNotification(applicationContext, remoteMessage)
    }

    companion object {
        internal val TAG = "MessagingService"

        const val CHANNEL_ID_NOTIFICATION = "com.calravel.pma.CLOUD_MESSAGING"

        /**
         * Starts at 0 each time the process starts, so after a restart ids repeat, and a new
         * notification replaces any still-shown one with the same tag and id.
         */
        private var notificationId = 0

        internal fun createNotification(ctx: Context, remoteMessage: RemoteMessage) {
            // Title and body come from the notification payload and are both null for a data-only
            // message; toIntent carries the message data as extras either way.
            createNotification(ctx, remoteMessage.toIntent(), remoteMessage.notification?.title, remoteMessage.notification?.body)
        }

        internal fun createNotification(ctx: Context, intent: Intent, title: String?, body: String?) {
            // The channel must exist before posting on API 26+, and creating it again with the
            // same id doesn't add a second channel.
            createNotificationChannel(ctx)

            // Copies every extra of the message intent onto the launch intent, so InitialActivity
            // receives the message data.
            val launchIntent = Intent(ctx, InitialActivity::class.java).putExtras(intent)

            val notification = NotificationCompat.Builder(ctx, CHANNEL_ID_NOTIFICATION)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                // Each notification gets its own request code: intents that differ only in extras
                // would otherwise share one PendingIntent, and every tap would open the first message
                .setContentIntent(PendingIntents.getActivity(ctx, launchIntent, requestCode = notificationId))
                .setAutoCancel(true)
                .build()

            // Post-increment: the first notification gets id 0 and request code 0, the next 1, and
            // so on; the tag plus id identify it for replacement.
            NotificationManagerCompat.from(ctx).notify("FCM Service", notificationId++, notification)
        }

        @JvmStatic
        fun createNotificationChannel(context: Context) {
            // Channels exist only from API 26; on older versions the builder's channel id is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(CHANNEL_ID_NOTIFICATION, AppStrings.format(context.getString(R.string.messaging_service_channel_name)), NotificationManager.IMPORTANCE_DEFAULT)
                context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(notificationChannel)
            }
        }

        /**
         * Builds the same kind of extras a message would carry (body, a controls JSON object,
         * title, messageLink) and shows them through the normal notification path.
         */
        fun createTestNotification(context: Context) {
            val intent = Intent().apply {
                putExtras(Bundle().apply {
                    putString("body", "Body")
                    putString("controls", """{
   "selectNavigation":"Alarm"
}""")
                    putString("title", "TITLE")
                    putString("messageLink", "https://www.google.com/")
                })
            }
            createNotification(context, intent, "Open Alarm", "Test notification")
        }
    }
}
