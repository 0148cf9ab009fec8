/*
 * Builds recording file names. toFileName keeps only lower-cased letters and digits, turns
 * whitespace into single underscores and trims outer underscores, so "What's new?" becomes
 * "whats_new". adjustRecordFileName appends the date (yyyyMMdd from BASIC_ISO_DATE) and then
 * BASIC_ISO_TIME.
 */
package com.calravel.pma.feature.messagerecording.view

import com.calravel.common.ktx.java.time.format.BASIC_ISO_TIME
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

fun String.adjustRecordFileName(dateTime: LocalDateTime): String =
    toFileName() +
        "_" +
        DateTimeFormatter.BASIC_ISO_DATE.format(dateTime) +
        "_" +
        BASIC_ISO_TIME.format(dateTime)

fun String.toFileName(): String {
    val sb = StringBuilder()
    var last: Char? = null
    for (c in this) {
        if (c.isLetterOrDigit()) {
            last = c.lowercaseChar()
            sb.append(last)
        } else {
            // Punctuation is dropped without changing last, so a run of spaces around it still
            // collapses: "a ! b" gives "a_b".
            if (c.isWhitespace() && (last == null ||
                    last !=
                    '_')
            ) {
                last = '_'
                sb.append(last)
            }
        }
    }
    return sb.toString().trim('_')
}
