/*
 * Turns the starting extras into a ControlMessage and passes it to ControlMessageHandler only when
 * it carries controls or a link.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.calravel.pma.core.navigation.ControlMessage
import com.calravel.pma.core.navigation.ControlMessageHandler
import kotlinx.serialization.json.Json

/**
 * Acts on the data a push notification (or a cross-activity navigation) started the main screen
 * with: its "controls" JSON, "messageLink", "title" and "body" extras.
 */
object CloudMessagingNotificationHelper {
    private const val TAG = "CloudMessagingNotifHlp"

    private val json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    fun handleStartingOptions(context: Context, starterData: Bundle?) {
        // Without extras there is nothing to act on.
        starterData ?: return
        val controls = starterData.getString("controls")?.let { text ->
            try {
                json.decodeFromString(ControlMessage.Controls.serializer(), text)
            } catch (e: IllegalArgumentException) {
                Log.w(TAG, "Unreadable controls: $text", e)
                null
            }
        }
        val message = ControlMessage(
            body = starterData.getString("body"),
            controls = controls,
            messageLink = starterData.getString("messageLink"),
            title = starterData.getString("title")
        )
        // A message with only a title or a body is ignored; e.g. extras with title and body but no
        // controls or messageLink return here.
        if (message.controls == null && message.messageLink == null) return
        ControlMessageHandler.handle(context, message)
    }
}
