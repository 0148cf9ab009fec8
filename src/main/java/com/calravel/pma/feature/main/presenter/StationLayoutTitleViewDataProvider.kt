package com.calravel.pma.feature.main.presenter

import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.feature.main.logic.ClickFeedTitleToShowMoreUseCase
import com.calravel.rbm.data.StationLayout

/**
 * Provide station layout titles
 */
internal object StationLayoutTitleViewDataProvider {

    /**
     * Callers only hold the token and pass it back to onClick; they cannot read the layout it
     * carries.
     */
    sealed interface OnClickToken

    /**
     * The only OnClickToken type, so the cast in onClick always holds for tokens produced here.
     */
    private class OnClickTokenImpl(val stationLayout: StationLayout) : OnClickToken

    data class ViewData(
        /**
         * Title to be shown
         */
        val title: String,
        /**
         * Title may be clickable and then open the layout's view all
         */
        val titleOnClickToken: OnClickToken?,

        /**
         * Button "See more" if layout's view all to be accessed via dedicated button
         */
        val buttonSeeMore: OnClickToken?
    )

    /**
     * Favorite layouts never get a title row, and neither do layouts with a null or blank header
     * title.
     */
    fun isEligibleToBeShown(stationLayout: StationLayout) =
        stationLayout.layoutType != "Favorite"
            && stationLayout.shouldDisplayTitle
            && stationLayout.headerTitle.isNullOrBlank().not()

    operator fun invoke(stationLayout: StationLayout): ViewData {

        // The title is clickable when the layout has a "see more", while the separate button
        // depends on hasMoreToShowInTitle.
        val hasSeeMore = with(ClickFeedTitleToShowMoreUseCase) { stationLayout.hasSeeMore }
        val hasMoreToShowInTitle = with(ClickFeedTitleToShowMoreUseCase) { stationLayout.hasMoreToShowInTitle }
        return run {
            // each clickable element gets its own token
            fun clickToken() = OnClickTokenImpl(stationLayout)
            ViewData(
                title = stationLayout.headerTitle ?: "",
                titleOnClickToken = if (hasSeeMore) clickToken() else null,
                buttonSeeMore = if (hasMoreToShowInTitle) clickToken() else null
            )
        }
    }

    fun onClick(onClickToken: OnClickToken): NavigationRequest {
        // The interface is sealed and this file builds only OnClickTokenImpl, so the cast cannot
        // fail.
        onClickToken as OnClickTokenImpl
        // Title and button lead to the same navigation, because both tokens wrap the same layout.
        return StationLayoutRssSeeMoreViewDataProvider.navigationSeeMore(onClickToken.stationLayout)
    }
}
