package com.calravel.rbm.data

import java.time.ZonedDateTime

/**
 * What a list of segments shows of one segment; [internalId] finds the full segment again (0 for
 * items that are no registered segment).
 */
open class SegmentShortInfo(
    val internalId: Long,
    val title: String?,
    val imageUrl: String?,
    val hasAudio: Boolean,
    val hasVideo: Boolean,
    categories: Set<String>?,
    val category: String?,
    val selected: Boolean,
    val summary: String?,
    val startDate: ZonedDateTime?,
    val endDate: ZonedDateTime?,
) {
    val categories: Set<String> = categories.orEmpty()
}
