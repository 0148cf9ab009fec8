package com.calravel.rbm.impl

import com.calravel.rbm.data.Program.ProgramGroupingStyle

/**
 * Reads a segment grouping style by name, ignoring case; an unknown name gives null.
 */
class ProgramGroupingStyleConverter : NodeValueConverter<ProgramGroupingStyle?>({ parse(it) }) {
    companion object {
        /**
         * Static so Java readers can call parse; it matches the constant name, not toString.
         */
        @JvmStatic
        fun parse(value: String): ProgramGroupingStyle? =
            ProgramGroupingStyle.entries.firstOrNull { it.name.equals(value.trim(), ignoreCase = true) }
    }
}
