/*
 * Keeps the last notification contents in process-wide state and reports whether a new set of
 * values differs from it.
 */
package com.calravel.pma.feature.player.service

import android.graphics.Bitmap

/**
 * Holds current data about the service notification we need to update,
 * stored statically.
 *
 * Null values passed to [updateIfChanged] count as unchanged.
 */
object LegacyNotificationUpdateChannelData {

    var title: CharSequence? = null
    var text: CharSequence? = null
    var duration: Long? = null
    var imageUrl: String? = null
    var bitmap: Bitmap? = null

    fun updateIfChanged(
        newTitle: CharSequence?,
        newText: CharSequence?,
        newDuration: Long?,
        newImageUrl: String?,
        newBitmap: Bitmap?,
    ): Boolean {
        // A null argument matches anything, but once any field differs, all five fields are
        // overwritten, nulls included. For example, current title "A" plus a call (null, "B", …)
        // with a new text stores a null title.
        if (areSameAsCurrent(newTitle, newText, newDuration, newImageUrl, newBitmap)) {
            return false
        }
        this.title = newTitle
        this.text = newText
        this.duration = newDuration
        this.imageUrl = newImageUrl
        this.bitmap = newBitmap
        return true
    }

    private fun areSameAsCurrent(
        newTitle: CharSequence?,
        newText: CharSequence?,
        newDuration: Long?,
        newImageUrl: String?,
        newBitmap: Bitmap?,
    ): Boolean = (newTitle == null || newTitle == title)
            && (newText == null || newText == text)
            && (newDuration == null || newDuration == duration)
            && (newImageUrl == null || newImageUrl == imageUrl)
            && (newBitmap == null || newBitmap == bitmap)
}
