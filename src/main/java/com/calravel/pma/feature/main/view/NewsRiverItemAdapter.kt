/*
 * Builds RecyclerView cards for a list of segments and picks a card style for each one. The list
 * it shows is whatever SegmentCategoryFilter holds in filteredSegments. getItemViewType turns each
 * segment's style into an int, and onCreateViewHolder turns that int back into a
 * NewsRiverItemView. onBindViewHolder then fills the card through NewsRiverItemViewHolder. The
 * companion functions also let other code build a card or pick a style without this adapter.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayoutDisplayStyle

class NewsRiverItemAdapter(
    segments: List<SegmentShortInfo>,
    val displayStyle: StationLayoutDisplayStyle,
    val onItemClickListener: OnItemClickListener?,
    val hideDescription: Boolean
) : RecyclerView.Adapter<NewsRiverItemViewHolder>(), Filterable {

    /**
     * Gets both this adapter and the full segment list. The item count and every position lookup
     * read filter.filteredSegments, so the adapter shows only what the filter has last published.
     */
    private val filter: SegmentCategoryFilter

    init {
        filter = SegmentCategoryFilter(this, segments)
    }

    override fun getFilter(): Filter = filter

    /**
     * viewType is a Style ordinal produced by getItemViewType, so Style.entries[viewType] gets the
     * same style back. Both directions rely on the enum's declaration order.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NewsRiverItemViewHolder = NewsRiverItemViewHolder(createNewsRiverItemView(
        parent.context,
        NewsRiverItemView.Style.entries[viewType],
        displayStyle
    ))

    override fun onBindViewHolder(holder: NewsRiverItemViewHolder, position: Int) {
        // No DisplayImageOptions are passed from here, so setImage gets null for them on every
        // card this adapter binds.
        holder.bind(getSegmentShortInfo(position), onItemClickListener, null, hideDescription)
    }

    override fun getItemCount(): Int = filter.filteredSegments.size

    override fun getItemViewType(position: Int): Int {
        return evaluateStyle(displayStyle, getSegmentShortInfo(position)).ordinal
    }

    private fun getSegmentShortInfo(position: Int) = filter.filteredSegments[position]

    fun interface OnItemClickListener {
        fun onItemClick(info: SegmentShortInfo)
    }

    companion object {

        fun createNewsRiverItemView(
            context: Context,
            style: NewsRiverItemView.Style,
            displayStyle: StationLayoutDisplayStyle,
            titleMaxLines: Int? = null
        ): NewsRiverItemView {

            val itemView = NewsRiverItemView(
                context,
                style,
                displayStyle.aspectRatio,
                titleMaxLines)

            val lp = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)

            // List rows get only a 1dp top gap. Tiles use the spacing dimension twice on each side
            // and once on top. With a spacing of 4px, a tile gets margins of 8, 4, 8, 0 (left,
            // top, right, bottom).
            if (style.isListItem()) {
                lp.setMargins(0, Ui.dp2px(context, 1f), 0, 0)
            } else {
                val tileSpacing = context.resources.getDimensionPixelSize(R.dimen.rivers__tile_spacing)
                lp.setMargins(tileSpacing + tileSpacing, tileSpacing, tileSpacing + tileSpacing, 0)
            }

            itemView.layoutParams = lp

            return itemView
        }

        fun evaluateStyle(
            displayStyle: StationLayoutDisplayStyle,
            segment: SegmentShortInfo
        ): NewsRiverItemView.Style {
            // The order of the branches decides the style. A RIVER_RIGHT or RIVER_LEFT size wins
            // before the image is checked, so a RIVER_LEFT segment with no imageUrl is still LEFT
            // and not NO_THUMB. A missing image beats selected, so a selected segment with an
            // empty URL gets NO_THUMB.
            return when {
                displayStyle.size == StationLayoutDisplayStyle.RelativeSize.RIVER_RIGHT -> NewsRiverItemView.Style.RIGHT
                displayStyle.size == StationLayoutDisplayStyle.RelativeSize.RIVER_LEFT -> NewsRiverItemView.Style.LEFT
                segment.imageUrl.isNullOrEmpty() -> NewsRiverItemView.Style.NO_THUMB
                segment.selected -> NewsRiverItemView.Style.LARGE_THUMB
                else -> NewsRiverItemView.Style.DEFAULT
            }
        }

        @Deprecated("use {@link #evaluateStyle}")
        fun evaluateStyleSimple(displayStyle: StationLayoutDisplayStyle): NewsRiverItemView.Style {
            return when(displayStyle.size) {
                StationLayoutDisplayStyle.RelativeSize.RIVER_RIGHT -> NewsRiverItemView.Style.RIGHT
                StationLayoutDisplayStyle.RelativeSize.RIVER_LEFT -> NewsRiverItemView.Style.LEFT
                else -> NewsRiverItemView.Style.DEFAULT
            }
        }
    }
}
