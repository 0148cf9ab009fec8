/*
 * Wraps a raw display-style string and offers aspect-ratio checks on its parsed form, plus a
 * visual-schedule check on the raw text. The parse runs once, on first access, and its result is
 * cached. Setting value after that leaves displayStyle and the aspect-ratio flags unchanged.
 */
package com.calravel.rbm.data

import java.io.Serializable

class DisplayStyle internal constructor(var value: String?) : Serializable {
    // Falls back to the default style when the value cannot be parsed
    val displayStyle: StationLayoutDisplayStyle by lazy {
        runCatching { StationLayoutDisplayStyle.parse(value) }
            .getOrElse { StationLayoutDisplayStyle.parse(null) }
    }

    val is4x3: Boolean
        get() = displayStyle.aspectRatio === StationLayoutDisplayStyle.AspectRatio.RATIO_4x3
    val isRect: Boolean
        get() = displayStyle.aspectRatio === StationLayoutDisplayStyle.AspectRatio.RECT
    val isFitWidth: Boolean
        get() = displayStyle.aspectRatio === StationLayoutDisplayStyle.AspectRatio.FIT_WIDTH
    /**
     * Matches the raw value, not the parsed style, ignoring case, so "LARGEVISUALSCHEDULE" also
     * counts.
     */
    val isVisualSchedule: Boolean
        get() = "medVisualSchedule".equals(value, ignoreCase = true) ||
                "largeVisualSchedule".equals(value, ignoreCase = true)

    companion object {
        private const val serialVersionUID = -3284877327617272648L
    }
}
