/*
 * Adapts the Media3 session helper to the older compat-based MediaSessionHelper interface. Only
 * metadata updates are forwarded; the compat session and token getters throw IllegalStateException
 * when read, and the foreground request does nothing.
 */
package com.calravel.pma.feature.player.service.media3

import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import javax.inject.Inject

class MediaSessionHelperForMedia3 @Inject constructor(private val pmaMediaSessionHelper: MediaSessionHelper) :
    com.calravel.pma.feature.player.service.MediaSessionHelper {

    override val sessionToken: MediaSessionCompat.Token
        get() = throw IllegalStateException("Not needed")
    override val session: MediaSessionCompat
        get() = throw IllegalStateException("Not needed")

    @Suppress("UNUSED_PARAMETER")
    override fun updateMediaSessionIfNeeded(
        title: CharSequence?,
        text: CharSequence?,
        duration: Long,
        imageUrl: String?,
        image: Bitmap?
    ) {
        // All five arguments are ignored; the wrapper's postMediaInfo is called instead.
        pmaMediaSessionHelper.playerWrapper.postMediaInfo()
    }

    override fun ensureServiceIsRunningForeground() {}
}
