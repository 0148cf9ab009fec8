package com.calravel.model.impl

import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The segments of the feeds loaded, by the internal id each gets when registered; lists show
 * their short info and find the full segment again by that id, whichever feed loaded since.
 */
class SegmentManager(@Suppress("UNUSED_PARAMETER") cacheDao: CacheRecordDao?) {
    private val segments = ConcurrentHashMap<Long, Segment>()

    /** Ids are never reused, so an id of a cleared segment never finds another one. */
    private val nextId = AtomicLong(1)

    /** Gives the segment its internal id (never 0, which means "not registered") and keeps it. */
    fun registerSegment(station: Station?, feedUrl: String, segment: Segment) {
        // getAndIncrement gives concurrent registrations distinct ids.
        val id = nextId.getAndIncrement()
        // Registering a segment again gives it a new id, and its old id still finds it.
        segment.internalId = id
        // A feed URL the segment already carries is kept.
        if (segment.feedUrl == null) segment.feedUrl = feedUrl
        segments[id] = segment
    }

    /**
     * Throws for any id never given out, 0 included.
     */
    fun getSegmentByInternalId(internalId: Long): Segment =
        segments[internalId] ?: throw NoSuchElementException("No segment with internal id $internalId")

    /** Forgets none: a list still showing an earlier feed's items opens them by their ids. */
    fun clearCache() {
    }
}
