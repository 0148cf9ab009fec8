/*
 * Adapts the media1 session helper to the player-service helper interface. The token and session
 * are read straight from the injected helper on each access. Foreground start goes through an
 * explicit intent to ForegroundService. Session metadata updates go to the static update method on
 * the MediaSessionHelper type, not to the injected instance.
 */
package com.calravel.pma.feature.player.service.media1

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import com.calravel.messaging.GoogleServices
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class MediaSessionHelperForMedia1 @Inject constructor(
    @ApplicationContext private val context: Context,
    private val impl: MediaSessionHelper
) : com.calravel.pma.feature.player.service.MediaSessionHelper {

    override val sessionToken: MediaSessionCompat.Token
        get() = impl.sessionToken

    override val session: MediaSessionCompat
        get() = impl.session

    override fun ensureServiceIsRunningForeground() {
        // Any exception thrown while starting the service is reported through
        // GoogleServices.reportCrash and not rethrown, so the caller carries on without the
        // service.
        try {
            Intent(context, ForegroundService::class.java).also { intent ->
                context.applicationContext.startService(intent)
            }
        } catch (e: Exception) {
            GoogleServices.reportCrash(e)
        }
    }

    override fun updateMediaSessionIfNeeded(
        title: CharSequence?,
        text: CharSequence?,
        duration: Long,
        imageUrl: String?,
        image: Bitmap?
    ) {
        // The duration, image URL and bitmap are passed through unchanged.
        MediaSessionHelper.updateMediaSessionIfNeeded(
            title,
            text,
            duration,
            imageUrl,
            image
        )
    }
}
