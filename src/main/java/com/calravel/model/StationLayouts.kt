/*
 * Chooses which station layouts to show on this device and builds their thumbnail URLs.
 * selectForConfiguration groups layouts by sortOrder and reduces each group to one layout through
 * GetBetterLayoutFunction, using the device's screen size and orientation. resolveThumbnailUrl
 * picks a thumbnail overlay, resolves the URL through it, and, except for news-river layouts,
 * wraps the result in a Resizer URI whose size, height check and justification come from the
 * layout's display style and text overlay position.
 */
package com.calravel.model

import android.content.Context
import com.calravel.R
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.main.view.screenSize
import com.calravel.rbm.data.DisplayStyle
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayoutDisplayStyle.AspectRatio
import com.calravel.rbm.data.StationLayoutDisplayStyle.RelativeSize
import kotlin.jvm.JvmStatic

object StationLayouts {
    @JvmStatic
    fun selectForConfiguration(stationLayouts: List<StationLayout>, context: Context): List<StationLayout> {
        val screenSize = ScreenSize.getSystemValue(context)
        val orientation = context.resources.configuration.orientation

        // groupBy keeps the order in which each sortOrder first appears rather than sorting, and
        // gives one non-empty group, hence one layout, per distinct sortOrder; an empty input
        // gives an empty result.
        return stationLayouts
            .groupBy { it.sortOrder }
            .values
            .map(GetBetterLayoutFunction(screenSize, orientation))
    }

    /**
     * The elvis operator binds looser than +, so the whole concatenation is the fallback: no
     * header title, layoutType "HTML" and sortOrder 3 give "HTML_3".
     */
    fun getNameForAnalytic(layout: StationLayout): String =
        layout.headerTitle ?: layout.layoutType + '_' + layout.sortOrder


    /**
     * Only FIT_WIDTH depends on the relative size and the screen size; the fixed ratios ignore
     * both.
     */
    private fun toResizerSize(style: DisplayStyle, screenSize: ScreenSize): Size = when (style.displayStyle.aspectRatio) {
        AspectRatio.FIT_WIDTH ->
            when (style.displayStyle.size) {
                RelativeSize.LARGE -> when (screenSize) {
                    ScreenSize.SMALL -> Size.FitWidthLargeForSmallScreen
                    ScreenSize.MEDIUM -> Size.FitWidthLargeForMediumScreen
                    ScreenSize.LARGE -> Size.FitWidthLargeForLargeScreen
                    ScreenSize.XLARGE -> Size.FitWidthLargeForXlargeScreen
                }

                RelativeSize.MEDIUM -> when (screenSize) {
                    ScreenSize.SMALL -> Size.FitWidthMedForSmallScreen
                    ScreenSize.MEDIUM -> Size.FitWidthMedForMediumScreen
                    ScreenSize.LARGE -> Size.FitWidthMedForLargeScreen
                    ScreenSize.XLARGE -> Size.FitWidthMedForXlargeScreen
                }

                else -> when (screenSize) {
                    // Any relative size other than LARGE or MEDIUM uses the Small row.
                    ScreenSize.SMALL -> Size.FitWidthSmallForSmallScreen
                    ScreenSize.MEDIUM -> Size.FitWidthSmallForMediumScreen
                    ScreenSize.LARGE -> Size.FitWidthSmallForLargeScreen
                    ScreenSize.XLARGE -> Size.FitWidthSmallForXlargeScreen
                }
            }

        AspectRatio.BOX -> Size.Ratio1x1
        AspectRatio.RECT -> Size.Ratio2x1
        AspectRatio.RATIO_4x3 -> Size.Ratio4x3
        AspectRatio.RATIO_16x9 -> Size.Ratio16x9
        AspectRatio.RATIO_2x3 -> Size.Ratio2x3
        AspectRatio.RATIO_3x2 -> Size.Ratio3x2
        // UNKNOWN gets the same size as RATIO_3x2.
        AspectRatio.UNKNOWN -> Size.Ratio3x2
    }

    fun resolveThumbnailUrl(context: Context, stationLayout: StationLayout, url: String?): String? {
        // The overlay is picked at random among the thumbnail overlays, so repeated calls for one
        // layout can build different URLs.
        val elementOverlay = stationLayout.searchThumbnailOverlay()
        val resolvedUrl = elementOverlay.resolve(url)
        // When resolve returns the overlay's own value no alternative is sent; otherwise that
        // value is passed as alt.
        val overlayUrl = if (resolvedUrl != elementOverlay.value) elementOverlay.value else null

        // News-river layouts skip the resizer and get the resolved URL unchanged, which may be
        // null.
        return if (stationLayout.isNewsRiver) {
            resolvedUrl
        } else {
            // A screen size named by the layout wins over the device's; the result can be null.
            Resizer.createResizerUriOrNull(
                url = resolvedUrl,
                size = toResizerSize(
                    style = stationLayout.displayStyle,
                    screenSize = stationLayout.screenSizeParsed ?: context.screenSize
                ),
                heightCheck = resizerHeightCheck(context, stationLayout),
                justify = resizerJustify(stationLayout),
                alt = overlayUrl
            )
        }
    }

    /**
     * 100 when there is no text overlay or it sits below the image; any other position, including
     * null, reads the textBelowPercentage resource.
     */
    private fun resizerHeightCheck(context: Context, stationLayout: StationLayout) =
        if (stationLayout.textOverlayPosition == "None" || stationLayout.textOverlayPosition == "Below") 100
        else context.resources.getInteger(R.integer.textBelowPercentage)

    /**
     * Case-sensitive: "Right" and "Top" both give BOTTOM, "Below" and "Bottom" give TOP, and null
     * or any other string gives NONE.
     */
    private fun resizerJustify(stationLayout: StationLayout): Resizer.Justify =
        when (stationLayout.textOverlayPosition) {
            "Right" -> Resizer.Justify.BOTTOM
            "Left" -> Resizer.Justify.RIGHT
            "Below" -> Resizer.Justify.TOP
            "Top" -> Resizer.Justify.BOTTOM
            "Bottom" -> Resizer.Justify.TOP
            else -> Resizer.Justify.NONE
        }

}
