/*
 * Turns a count of seconds into a clock string such as "01:02:05", with a day prefix on its own
 * line. The loop walks the units from SEC upward. Each step takes the remainder for that unit and
 * divides the rest away. Whatever is left above the receiver's unit goes in front.
 */
package com.calravel.pma.feature.player.presenter

import kotlin.math.abs

enum class ChainFormatter(private val size: Int, private val format: String, private val separator: String) {
	SEC(60, "%02d", ""),
	MIN(60, "%02d", ":"),
	HOUR(24, "%02d", ":"),
	DAY(1, "%dd", "\n");

	fun chainFormat(seconds: Int, minReqTimeUnit: ChainFormatter): String {
		var sec = seconds
		val builder = StringBuilder("")
		val ordMax = this.ordinal - 1
		val ordMin = minReqTimeUnit.ordinal
		sec = abs(sec)
		var i = 0
		// Runs while seconds remain or the minimum unit is not yet shown, but never past the unit
		// below the receiver. For format(45): SEC gives "45", MIN gives "00:", result "00:45".
		while ((sec > 0 || i <= ordMin) && i <= ordMax) {
			val formatter = values()[i]
			val currentTimeValue =
				if (formatter.size > 1) sec % formatter.size
				else sec // that means that it's the last if cycle
			val formattedNumber = String.format(formatter.format + formatter.separator, currentTimeValue)
			builder.insert(0, formattedNumber)
			sec /= formatter.size
			i++
		}

		// The leftover is in the receiver's unit. For format(90000): SEC 0, MIN 0, HOUR 1,
		// leftover 1, giving "1d\n01:00:00".
		if (sec > 0) {
			val separator = if (builder.isNotEmpty()) separator else ""
			val formatted = String.format(format + separator, sec)
			builder.insert(0, formatted)
		} else if (ordMin > ordMax) {
			// the minimum required unit is this one, so insert it even when zero
			val formatted = String.format(format + separator, sec)
			builder.insert(0, formatted)
		}
		if (seconds < 0) builder.insert(0, "-")
		return builder.toString()
	}

	companion object {
		fun format(sec: Int): String {
			return DAY. chainFormat(sec, MIN)
		}
	}
}
