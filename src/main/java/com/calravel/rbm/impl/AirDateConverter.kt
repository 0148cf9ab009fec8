package com.calravel.rbm.impl

import java.text.ParseException
import java.util.Date

/**
 * Reads an air date such as 2024-05-06 (midnight of the device's zone); an empty or unreadable
 * value gives null.
 */
class AirDateConverter : NodeValueConverter<Date?>({ parse(it) }) {
    companion object {
        @JvmStatic
        fun parse(value: String): Date? = try {
            // Surrounding whitespace is ignored. An empty value throws ParseException and so gives
            // null.
            TimeUtils.getAirDateFormat().parse(value.trim())
        } catch (e: ParseException) {
            null
        }
    }
}
