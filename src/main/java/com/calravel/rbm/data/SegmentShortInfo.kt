package com.calravel.rbm.data

import java.time.ZonedDateTime
import java.util.concurrent.atomic.AtomicLong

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
    /**
     * A null set becomes empty, so readers never see null.
     */
    val categories: Set<String> = categories.orEmpty()

    /** Tells this showing of the item to the ad server apart from the earlier ones. */
    var dfpUid: Long = 0
        private set

    fun generateNextDfpUid() {
        // The counter is shared by every instance in the process and is atomic. Ids start at 1 and
        // start over when the process restarts; 0 means no id yet.
        dfpUid = lastDfpUid.incrementAndGet()
    }

    private companion object {
        val lastDfpUid = AtomicLong()
    }
}
