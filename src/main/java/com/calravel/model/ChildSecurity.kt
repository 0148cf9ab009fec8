package com.calravel.model

import android.content.Context

/**
 * Whether the content on screen is for kids. Each screen with content reports it through [check]
 * (regular screens with false, from BaseActivity); the value is kept across restarts.
 */
class ChildSecurity(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * false until some screen reports.
     */
    val isForKids: Boolean
        get() = prefs.getBoolean(KEY_FOR_KIDS, false)

    fun check(forKids: Boolean) {
        // Only a changed value is written, so the many regular screens reporting false cause no
        // writes.
        if (forKids != isForKids) {
            prefs.edit().putBoolean(KEY_FOR_KIDS, forKids).apply()
        }
    }

    private companion object {
        const val PREFS = "child-security"
        const val KEY_FOR_KIDS = "for-kids"
    }
}
