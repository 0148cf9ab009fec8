/*
 * A navigation request that carries a segment, or a message and link, to share, plus an optional
 * share item index to apply directly.
 */
package com.calravel.pma.feature.share.presenter

import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.rbm.data.Segment

class ShareSegmentNavigationRequest @JvmOverloads constructor(
    val segment: Segment? = null,
    val message: String? = null,
    val linkToContent: String? = null,
    val shareItemIndex: Int? = null
) : NavigationRequest
