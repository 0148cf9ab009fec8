package com.calravel.pma.feature.main.interactor

import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.DisplayFeature.FilterPanel
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.ElementOverlay.Type.DISPLAY_FEATURE
import com.calravel.rbm.data.ElementOverlay.Type.FILTER_CRITERIA
import com.calravel.rbm.data.ElementOverlay.Type.MAIN_DISPLAY_FEATURE
import com.calravel.rbm.data.ElementOverlay.Type.MAIN_FILTER_CRITERIA
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout

/**
 * [Segment.getDisplayFeatures] Central place to modify segment display features.
 */
object DisplayFeatureResolver {

    /**
     * Based on [Segment] or [StationLayout] traits act as this:
     * ```
     * Segment has FilterPanel feature -> its filter criteria
     *      |
     *      YES -> [StationLayout] has FilterPanel overlay
     *      |       |
     *      |       YES -> if [ElementOverlay.forceOverride] is true or the segment has no
     *      |       |          criteria, the layout's main filter criteria EOVs; otherwise
     *      |       |          its filter criteria
     *      |       |
     *      |       NO  -> its filter criteria
     *      |
     *      NOT ->   [StationLayout] has FilterPanel overlay
     *      |       |
     *      |       YES -> its main filter criteria EOVs
     *      |       |
     *      |       NO  -> empty list
     * ```
     */
    @JvmStatic
    fun getFilterCriteria(stationLayout: StationLayout, data: SegmentFeed?): List<String> {
        val filterPanelOverlay = stationLayout.elementOverlays.firstOrNull {
            it.type == MAIN_DISPLAY_FEATURE && it.value == DisplayFeature.FilterPanel.name
        }
        // Segment criteria count only when the segment has the FilterPanel feature; a null feed
        // gives an empty list.
        var criteria = if (data?.displayFeatures?.contains(FilterPanel) == true) data.filterCriteria
        else emptyList()
        // The argument is unused; every MAIN_FILTER_CRITERIA overlay value is returned, in layout
        // order.
        fun slFilterCriteria(s: String): List<String> = stationLayout.elementOverlays.filter {
            it.type == MAIN_FILTER_CRITERIA
        }.map { it.value }

        // With no FilterPanel main overlay the segment criteria stand. With one, layout criteria
        // replace them when forced or when the segment gave none, so an empty result can still
        // come back.
        filterPanelOverlay?.let {
            criteria = if (it.forceOverride || criteria.isEmpty()) slFilterCriteria(it.value)
            else criteria
        }
        return criteria
    }

    fun resolveDisplayFeatures(segment: Segment, stationLayout: StationLayout) {
        // Works on a copy, so the segment's features change only by the assignment at the end.
        val displayFeatures = HashSet(segment.displayFeatures)

        // plus display-features overlays from the layout
        stationLayout.elementOverlays.filter { it.type == DISPLAY_FEATURE }.let {

            // No features in segment -> anything that is in layout.
            if (displayFeatures.isEmpty()) it
            // Otherwise only those that have [ElementOverlay.forceOverride]
            else it.filter { it.forceOverride }
        }.forEach { eov ->
            DisplayFeature.parseOrNull(eov.value)?.let { eovDF ->
                displayFeatures.add(eovDF)
                // Do specific quirks to [Segment] object fields based on [DisplayFeature] flag.
                mergingQuirks(eovDF, segment, stationLayout)
            }
        }

        // Features added from overlays are unioned in; duplicates collapse in the set, and
        // unparseable overlay values are skipped.
        segment.displayFeatures = displayFeatures
    }

    // Do specific quirks to [Segment] object field based on [DisplayFeature] flag.
    private fun mergingQuirks(
        displayFeature: DisplayFeature,
        segment: Segment,
        stationLayout: StationLayout,
    ) {
        // When FilterPanel comes from the layout, the segment's filter criteria are overwritten
        // with the layout's FILTER_CRITERIA values, even when none exist.
        when (displayFeature) {
            FilterPanel -> segment.filterCriteria = stationLayout.elementOverlays.filter {
                it.type == FILTER_CRITERIA
            }.map { it.value }
            else -> Unit
        }
    }

}
