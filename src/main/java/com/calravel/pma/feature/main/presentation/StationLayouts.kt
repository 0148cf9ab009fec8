/*
 * Turns a station's layouts into the flat list of recycler items shown on screen. For each layout
 * it adds an optional title item, then one content item whose view type comes from ViewType.of.
 * RSS layouts with more to show also get a trailing see-more item. RSS content items take a
 * per-type instance id from the shared generator and carry an RssGridState as extra, so each RSS
 * block gets its own packed view type.
 */
package com.calravel.pma.feature.main.presentation

import com.calravel.pma.feature.main.logic.ClickFeedTitleToShowMoreUseCase
import com.calravel.pma.feature.main.presenter.StationLayoutTitleViewDataProvider
import com.calravel.pma.feature.main.view.live.RssGridState
import com.calravel.pma.feature.main.view.live.ViewType
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/**
 * List of station layout items in presentable form.
 */
object StationLayouts {
    fun createItems(station: Station, layouts: List<StationLayout>, uniqueIdGen: UniqueIntSeqGen): List<ListItem<StationLayout>> {
        // Capacity is twice the layout count, room for a title and a content item per layout;
        // see-more items simply grow the list past it.
        return buildList(layouts.size shl 1) {
            for (stationLayout in layouts) {
                if (StationLayoutTitleViewDataProvider.isEligibleToBeShown(stationLayout)) {
                    add(ListItem(stationLayout, ViewType.TITLE.ordinal))
                }
                val viewType = ViewType.of(stationLayout)
                val item: ListItem<StationLayout>
                when (viewType) {
                    ViewType.RSS -> {
                        item = ListItem(stationLayout, viewType.ordinal, uniqueIdGen.next(viewType.ordinal))
                        item.extra = RssGridState(station, stationLayout)
                    }
                    else -> {
                        item = ListItem(stationLayout, viewType.ordinal, uniqueIdGen.next(viewType))
                    }
                }
                add(item)
                when (viewType) {
                    ViewType.RSS -> {
                        if (with(ClickFeedTitleToShowMoreUseCase) { stationLayout.hasMoreToShowBelowLeft }) {
                            val e: ListItem<StationLayout> = ListItem(stationLayout, ViewType.RSS_SEE_MORE.ordinal)
                            add(e)
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
