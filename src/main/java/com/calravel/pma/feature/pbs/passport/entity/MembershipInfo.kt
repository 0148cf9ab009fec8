package com.calravel.pma.feature.pbs.passport.entity

import java.time.ZonedDateTime

/**
 * @param gracePeriod after this date user doesn't have active membership, but account is exists
 */
data class MembershipInfo(
    val status: String,
    val startDate: ZonedDateTime,
    val gracePeriod: ZonedDateTime,
    val expireDate: ZonedDateTime,
    val pid: String?
) {
    fun hasAccess(): Boolean = run {
        val current = ZonedDateTime.now()
        // Access needs status exactly "On" (case-sensitive) and now strictly between startDate and
        // gracePeriod; expireDate is ignored.
        status == STATUS_ON && startDate.isBefore(current) && gracePeriod.isAfter(current)
    }

    companion object {
        const val STATUS_ON = "On"
    }
}
