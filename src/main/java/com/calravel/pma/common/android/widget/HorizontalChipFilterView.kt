package com.calravel.pma.common.android.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.Filterable
import android.widget.HorizontalScrollView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.theme.overlay.MaterialThemeOverlay
import com.calravel.R

// A horizontal row of Material Chips that acts like a filter UI.
// - Selecting a chip notifies `onItemSelectListener` with the item string and its index.
// - If `cancelItem` is provided in attrs, a checked chip with that text notifies `onCancelListener` (clear the filter).
//
// Usage (typical):
// 1) Inflate this view in XML and attach it where needed.
// 2) Provide the list of categories via `items = listOf(...)`. Items are rendered in order.
// 3) A `cancelItem` (if configured and not contained in the items) is shown first as the "cancel/clear" chip.
//    If an item name equals the cancel string, it is treated as the cancel item; for cancel the chip renderer is used, else the normal category renderer.
// 4) Implement `onItemSelectListener` to react to selection of a category chip and `onCancelListener` to handle the cancel action.
// 5) To reflect a programmatic change, call `setChecked(position, true/false)` where `position` matches the item index.
//    The view will offset for the cancel item automatically.
//
// Notes:
// - Chip paddings are widened so that a chip stays truncated at the right edge of the view.
class HorizontalChipFilterView : HorizontalScrollView {
    // SAM interface for item selection: receives the item string and its index in `items`.
    fun interface OnItemSelectedListener {
        fun onItemSelected(item: String, position: Int)
    }

    var onItemSelectListener: OnItemSelectedListener? = null
    var onCancelListener: OnCancelListener? = null
    internal val chipGroup: ChipGroup
    private val cancelItem: String?
    private var cancelItemNeedToPrepend: Boolean = false

    var items: List<String> = emptyList()
        set(value) {
            val cancel = cancelItem
            // Computed from the new value before updateView runs, because updateView and
            // setChecked read this flag to decide whether a cancel chip sits at index 0.
            cancelItemNeedToPrepend = cancel != null && !value.contains(cancel)
            // Copied so that later changes to the caller's list cannot shift the indexes reported
            // to onItemSelectListener.
            field = ArrayList(value)
            updateView()
        }

    @JvmOverloads
    constructor(
        originalContext: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.horizontalChipFilterViewStyle,
        defStyleRes: Int = 0
    ) : super(
        MaterialThemeOverlay.wrap(originalContext, attrs, defStyleAttr, defStyleRes),
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        val view = inflate(context, R.layout.common_horizontal_chip_filter_view, this)
        // With this view as root, inflate returns this view, so child 0 must be the layout's
        // ChipGroup; any other type fails the cast here.
        chipGroup = (view as ViewGroup).getChildAt(0) as ChipGroup

        val styledAttrs = context.obtainStyledAttributes(
            attrs,
            R.styleable.HorizontalChipFilterView,
            defStyleAttr,
            defStyleRes
        )
        cancelItem = styledAttrs.getString(R.styleable.HorizontalChipFilterView_cancelItem)
            ?.takeIf { it.isNotEmpty() }
        styledAttrs.recycle()
    }

    fun setupListenersForFilterable(filterable: Filterable) {
        onItemSelectListener = OnItemSelectedListener { value, _ ->
            filterable.filter.filter(value)
        }
        onCancelListener = OnCancelListener {
            // A null constraint is passed to the filter when the cancel chip is clicked.
            filterable.filter.filter(null)
        }
    }

    private fun updateView() {
        chipGroup.removeAllViews()
        // With no items, no chip is shown, not even the cancel chip.
        if (items.isEmpty()) {
            return
        }

        val chips = mutableListOf<Chip>()

        // Prepend cancel chip first (if configured and not already present within the items list).
        // It will be rendered at the very beginning of chipGroup.
        if (cancelItemNeedToPrepend) {
            chips.add(createChipForCancel(checkNotNull(cancelItem)))
        }

        val additionalChips = items.mapIndexed { i, item ->
            when (item) {
                // An item equal to cancelItem keeps its own index, so chip order still matches
                // item positions.
                cancelItem -> createChipForCancel(item)
                else -> createChipForItem(i, item)
            }
        }
        // Append all after cancel chip (or after nothing when cancel is not present)
        additionalChips.forEach { chips.add(it) }

        // Runs before the chips are added, measuring each chip on its own.
        adjustPaddingToKeepItemTruncated(chips)

        chipGroup.apply {
            chips.forEach { addView(it) }
        }
    }

    private fun adjustPaddingToKeepItemTruncated(chips: List<Chip>) {
        val paddingBetweenChips = chipGroup.chipSpacingHorizontal
        // measuredWidth is 0 until this view has been measured, which centres the band below on 0.
        val width = measuredWidth
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        var textualPadding = 0
        var actualPadding = 0
        run {
            var paddedChipsWidth = 0
            var chipNo = 0

            // Band of half of three spacings around the view width, e.g. width 1000 and spacing 8
            // give 988..1012.
            val widthMin = width - 3 * paddingBetweenChips / 2
            val widthMax = width + 3 * paddingBetweenChips / 2

            for (chip in chips) {
                chip.measure(widthMeasureSpec, heightMeasureSpec)

                paddedChipsWidth += chip.measuredWidth + paddingBetweenChips
                chipNo++

                // A chip ending near the right edge (with more chips following) would not look truncated,
                // so spread the remaining space over the paddings of the chips so far.
                if (widthMin <= paddedChipsWidth && paddedChipsWidth <= widthMax && chipNo < chips.size) {
                    Log.d("chips", "#$chipNo is in $widthMin..$widthMax")
                    textualPadding = 3 * paddingBetweenChips

                    // Spread over the start and end paddings of the first chipNo chips, less one.
                    // E.g. width 1000, spacing 8, three chips totalling 990: (1000 - 990 + 24) / 5
                    // = 6, truncated.
                    actualPadding = (width - paddedChipsWidth + textualPadding) / (chipNo * 2 - 1)
                    break
                }

                // Widths only grow, so no later chip can fall back into the band.
                if (paddedChipsWidth > widthMax) {
                    break
                }
            }
        }

        if (actualPadding > 0) {
            chips.forEach {
                // Applied to every chip, including those after the one that fell in the band.
                it.chipStartPadding += actualPadding
                it.chipEndPadding += actualPadding
            }
        }
    }

    private fun createChipForCancel(title: String): Chip {
        val chip = Chip(chipGroup.context)

        chip.text = title
        chip.contentDescription = resources.getString(R.string.station_layout_segment_filter_choice_cd, title)
        chip.setOnClickListener { onCancelListener?.onCancel() }
        // Starts checked so the cleared filter state shows on first render.
        chip.isChecked = true

        return chip
    }

    fun setChecked(position: Int, checked: Boolean) {
        // ignore positions outside the items list
        if (items.size <= position) return
        if (position < 0) return
        // adjust position based on extra item prepended to chip group
        val pos =
            if (cancelItemNeedToPrepend) {
                // Shifted past the cancel chip prepended at index 0; position stays an index into
                // items.
                position + 1
            } else position
        val absoluteIndex = pos
        val child = chipGroup.getChildAt(absoluteIndex)
        child as Chip
        child.isChecked = checked
    }

    /** Programmatically set check state for a chipGroup child by absolute index. */
    fun setCheckedByChipIndex(index: Int, checked: Boolean) {
        // Unlike setChecked, the index includes a prepended cancel chip; out-of-range indexes are
        // ignored.
        if (index in 0 until chipGroup.childCount) {
            (chipGroup.getChildAt(index) as Chip).isChecked = checked
        }
    }

    fun interface OnCancelListener {
        fun onCancel()
    }

    private fun createChip(item: String, onClick: () -> Unit): Chip {
        return Chip(chipGroup.context).apply {
            this.text = item
            contentDescription = resources.getString(R.string.station_layout_segment_filter_choice_cd, item)
            setOnClickListener { onClick() }
        }
    }

    private fun createChipForItem(position: Int, title: String): Chip {
        val chip = Chip(chipGroup.context)

        chip.text = title
        chip.contentDescription = resources.getString(R.string.station_layout_segment_filter_choice_cd, title)
        // The listener is read at click time, so assigning it after the chips exist still works.
        chip.setOnClickListener { onItemSelectListener?.onItemSelected(title, position) }

        return chip
    }

    companion object {
        const val TAG = "HorizontalChipFilterVie"
    }
}
