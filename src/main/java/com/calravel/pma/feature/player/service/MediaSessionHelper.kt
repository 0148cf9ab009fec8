/*
 * Contract for keeping the player service in the foreground and pushing track metadata into a
 * MediaSessionCompat, whose session and token it exposes.
 */
package com.calravel.pma.feature.player.service

import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat

interface MediaSessionHelper {

    fun ensureServiceIsRunningForeground()

    fun updateMediaSessionIfNeeded(
        title: CharSequence?,
        text: CharSequence?,
        duration: Long,
        imageUrl: String?,
        image: Bitmap?
    )

    val sessionToken: MediaSessionCompat.Token

    val session: MediaSessionCompat
}
