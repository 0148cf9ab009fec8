package com.calravel.commons.extension.android.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * Pending intents as the platform now requires them: immutable unless the flags ask for
 * FLAG_MUTABLE.
 */
object PendingIntents {
    /**
     * The flags come before requestCode, unlike the platform's order of arguments.
     */
    @JvmStatic
    @JvmOverloads
    fun getActivity(context: Context, intent: Intent, flags: Int = 0, requestCode: Int = 0): PendingIntent =
        PendingIntent.getActivity(context, requestCode, intent, immutable(flags))

    /**
     * One of FLAG_MUTABLE and FLAG_IMMUTABLE is required on newer platforms; FLAG_IMMUTABLE is
     * added unless FLAG_MUTABLE is already set.
     */
    private fun immutable(flags: Int): Int =
        if (flags and PendingIntent.FLAG_MUTABLE != 0) flags else flags or PendingIntent.FLAG_IMMUTABLE
}
