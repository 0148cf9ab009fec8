/*
 * Decides whether a station layout shows a "see more" link and where it goes, combining the
 * layout's own flags in hasSeeMore with one placement read from a string resource. The two
 * placement properties never both hold, and both are false when that resource names no known
 * position.
 */
package com.calravel.pma.feature.main.logic

import com.calravel.App
import com.calravel.R
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.displayFeatures
import kotlin.LazyThreadSafetyMode

object ClickFeedTitleToShowMoreUseCase {

    /**
     * Read once on first use with no locking. A resource value that is not exactly an enum
     * constant name becomes null instead of throwing.
     */
    private val seeMorePosition: SeeMorePosition? by lazy(LazyThreadSafetyMode.NONE) {
        App.ctx()!!.resources.getString(R.string.stationLayoutFullContentMessageLocation)
            .let {
                try {
                    return@let SeeMorePosition.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    return@let null
                }
            }
    }

    /**
     * Needs all three conditions, so a layout with verticalCount 0 never offers more.
     */
    val StationLayout.hasSeeMore
        get() = !displayFeatures.contains(DisplayFeature.HideFullContentMessage)
                && isFitWidth
                && verticalCount > 0

    val StationLayout.hasMoreToShowInTitle
        get() = hasSeeMore
                && seeMorePosition == SeeMorePosition.SectionHeader

    val StationLayout.hasMoreToShowBelowLeft
        get() = hasSeeMore
                && seeMorePosition == SeeMorePosition.BelowLeft


    private enum class SeeMorePosition { SectionHeader, BelowLeft }
}
