/*
 * Maps the four screen sizes to the strings station layouts use, parses those strings back, and
 * derives the device's size from the integer Ctx.screenSize returns.
 */
package com.calravel.model

import android.content.Context
import com.calravel.commons.android.app.Ctx
import kotlin.jvm.JvmStatic

// The screen sizes as the RBM station layouts name them
const val SCREEN_SIZE_SMALL_RMB_STRING = "Small"
const val SCREEN_SIZE_MEDIUM_RBM_STRING = "Medium"
const val SCREEN_SIZE_LARGE_RMB_STRING = "Large"
const val SCREEN_SIZE_XLARGE_RMB_STRING = "XLarge"

enum class ScreenSize(val stringValue: String) {
    SMALL(SCREEN_SIZE_SMALL_RMB_STRING),
    MEDIUM(SCREEN_SIZE_MEDIUM_RBM_STRING),
    LARGE(SCREEN_SIZE_LARGE_RMB_STRING),
    XLARGE(SCREEN_SIZE_XLARGE_RMB_STRING);

    companion object {
        @JvmStatic
        fun parse(string: String): ScreenSize = when (string) {
            SCREEN_SIZE_SMALL_RMB_STRING -> SMALL
            SCREEN_SIZE_MEDIUM_RBM_STRING -> MEDIUM
            SCREEN_SIZE_LARGE_RMB_STRING -> LARGE
            SCREEN_SIZE_XLARGE_RMB_STRING -> XLARGE
            else -> throw IllegalArgumentException("Unknown screen size '$string'")
        }

        /**
         * For backward compatibility only
         */
        @Deprecated("Use getSystemValue(Context) instead")
        @JvmStatic
        fun getSystemValueAsString(): String = getSystemValue(Ctx.get()).stringValue

        @JvmStatic
        fun getSystemValue(context: Context): ScreenSize = Ctx.screenSize(context).let { ordinal -> entries.getOrElse(ordinal - 1) { SMALL } }
    }
}
