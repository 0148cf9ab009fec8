package com.calravel.pma.feature.main.enitity

import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.SegmentShortInfo

/**
 * One loaded feed: its items, and the display features and filter criteria the feed itself
 * declares (empty for feeds that declare none).
 */
class SegmentFeed(
    val segmentShortInfos: List<SegmentShortInfo>,
    val displayFeatures: Set<DisplayFeature>,
    val filterCriteria: List<String>
)
