package com.calravel.pma.feature.main.gateway

import com.calravel.news.NewsFeedHandler
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.rbm.data.SegmentShortInfo

/**
 * toSet also drops duplicate display features. A null handler yields empty features and criteria.
 */
object SegmentFeedProvider {

    /**
     * The feed-level features and criteria come from the XML parser; feeds read without it
     * (YouTube, Facebook, schedules) have none.
     */
    fun create(handler: NewsFeedHandler?, items: List<SegmentShortInfo>): SegmentFeed = SegmentFeed(
        items,
        handler?.feedDisplayFeatures?.toSet() ?: emptySet(),
        handler?.feedFilterCriteria?.toList() ?: emptyList()
    )

    /**
     * A feed with no items, features or filter criteria.
     */
    fun emptyFeed(): SegmentFeed = SegmentFeed(emptyList(), emptySet(), emptyList())
}
