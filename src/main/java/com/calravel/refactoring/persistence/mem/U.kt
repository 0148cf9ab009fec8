/*
 * Drops the time of day from a Date, using the JVM's default zone for midnight.
 */
package com.calravel.refactoring.persistence.mem

import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Date

fun Date.truncatedToDays(): Date {
    return Date.from(this.toInstant().atZone(ZoneId.systemDefault()).truncatedTo(ChronoUnit.DAYS).toInstant())
}
