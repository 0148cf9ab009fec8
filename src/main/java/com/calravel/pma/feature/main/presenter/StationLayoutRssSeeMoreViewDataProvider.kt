/*
 * Turns a station layout's "see more" click into a navigation to the segment details screen.
 * invoke wraps the layout in an opaque token for the view. onClick unwraps the token and builds an
 * intent whose segment is made from the layout. The token must come from invoke, since onClick
 * casts it back to the private implementation.
 */
package com.calravel.pma.feature.main.presenter

import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.core.navigation.NavigationRequests
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout

object StationLayoutRssSeeMoreViewDataProvider {

    operator fun invoke(stationLayout: StationLayout): OnClickToken {
        return OnClickTokenImpl(stationLayout)
    }

    fun onClick(viewToken: OnClickToken): NavigationRequest {
        return navigationSeeMore(
            stationLayout = (viewToken as OnClickTokenImpl).stationLayout
        )
    }

    internal fun navigationSeeMore(
        stationLayout: StationLayout
    ): NavigationRequest {
        return NavigationRequests.intent(
            SegmentDetailsActivity.Arguments(
                segment = Segment().apply {
                    title = stationLayout.headerTitle.orEmpty()
                    stationLayout.elementOverlays
                    SegmentDetailsActivity.resolveDisplayStyle(
                        segment = this,
                        layout = stationLayout
                    )
                    DisplayFeatureResolver.resolveDisplayFeatures(this, stationLayout)
                    // Set after the resolver calls; IN_NEWS_RIVER_LINK makes the details screen
                    // show the RSS page for feedUrl.
                    displayMethod = DisplayMethod.IN_NEWS_RIVER_LINK
                    url = stationLayout.feedUrl
                }
            ).toIntent()
        )
    }

    interface OnClickToken

    private class OnClickTokenImpl(val stationLayout: StationLayout) : OnClickToken
}
