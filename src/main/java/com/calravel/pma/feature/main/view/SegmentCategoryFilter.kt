/*
 * Filters a fixed list of segments by an exact category name and publishes the matches into a
 * mutable list. The adapter reads that list through filteredSegments, capped at maxItemsToDisplay.
 * Each result replaces the list wholesale and notifies the whole adapter.
 */
package com.calravel.pma.feature.main.view

import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

import com.calravel.rbm.data.SegmentShortInfo

class SegmentCategoryFilter(
        private val adapter: RecyclerView.Adapter<*>,
        private val segments: List<SegmentShortInfo>,
        private val maxItemsToDisplay: Int = segments.size
): Filter() {
    /**
     * Starts with all segments, so filteredSegments has content before any filter runs.
     */
    private val filteringResult = segments.toMutableList()

    val filteredSegments: List<SegmentShortInfo>
        get() {
            return filteringResult.take(maxItemsToDisplay)
        }

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // Blank input means no filter: "  " trims to empty, becomes null, and returns every
        // segment.
        val actualConstraint = constraint?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val filterResult = segments.filterByCategory(actualConstraint)
        return FilterResults().apply {
            values = filterResult
            count = filterResult.size
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        filteringResult.clear()
        filteringResult.addAll(results.values as List<SegmentShortInfo>)
        adapter.notifyDataSetChanged()
    }

    private fun List<SegmentShortInfo>.filterByCategory(category: String?): List<SegmentShortInfo> {
        return when(category) {
            null -> this
            else -> this.filter { it.categories.map(String::trim).contains(category) }
        }
    }
}
