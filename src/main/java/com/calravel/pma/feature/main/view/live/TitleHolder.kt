/*
 * Binds a station layout to a header row that holds a title and a see-more icon inside a
 * FrameLayout. The constructor reads the station's header colors and the title's inflated gravity
 * once. On every bind, update rebuilds the title text, the click handlers, the gravities, the
 * margins and the line limits. The layout branch depends on whether a see-more button exists and
 * on that inflated gravity, so every branch writes each value it relies on when the holder is
 * rebound.
 */
package com.calravel.pma.feature.main.view.live

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.presenter.StationLayoutTitleViewDataProvider
import com.calravel.pma.feature.main.view.onClickNavigate
import com.calravel.rbm.data.StationLayout

/**
 * Header row of a station layout: the title and an optional "see more" icon.
 */
class TitleHolder(parent: ViewGroup,
                  holderContext: HolderContext?
) : Holder(R.layout.item_live_header, parent) {

    private val textView: TextView = itemView.requireViewByIdCompat(R.id.title)
    private val iconShowMore: ImageView = itemView.requireViewByIdCompat(R.id.show_more_icon)

    private val tvMarginLeft = parent.context.resources.getDimensionPixelSize(R.dimen.stationLayoutHeaderTitleMarginLeft)
    private val tvMarginRight = parent.context.resources.getDimensionPixelSize(R.dimen.stationLayoutHeaderTitleMarginRight)
    private val totalWidth = Ui.getDisplayWidthPixels(itemView.context)
    /**
     * Captured before any bind because update writes gravity into this same layout params object,
     * so reading it later would return the previous item's gravity instead of the inflated one.
     */
    private val initialGravity: Int
    private val spaceToIcon: Int

    init {
        initialGravity = (this.textView.layoutParams as FrameLayout.LayoutParams).gravity
        this.spaceToIcon = Ui.dp2px(this.itemView.context, 4.0f)

        // A null holderContext fails here with NullPointerException, so one is required despite
        // the nullable parameter. The colors are applied only at construction, not on each bind.
        val stationId = holderContext!!.station.id
        val config = Dependencies.get().configurationProvider().getConfigurationForStation(stationId)
        itemView.setBackgroundColor(config.stationLayoutHeaderBgColor)
        textView.setTextColor(config.stationLayoutHeaderTextColor)
    }

    override fun update(item: ListItem<StationLayout>) {
        val viewData = StationLayoutTitleViewDataProvider(item.value)

        // The title text view: shows the title, plus a call-to-action when it is tappable.
        textView.text = getTitleText(viewData)
        textView.setOnClickListener(onClickNavigate(viewData.titleOnClickToken, StationLayoutTitleViewDataProvider::onClick))

        // The show-more icon.
        iconShowMore.setOnClickListener(onClickNavigate(viewData.buttonSeeMore, StationLayoutTitleViewDataProvider::onClick))


        val tvLayout = textView.layoutParams as FrameLayout.LayoutParams
        val iconLayout = iconShowMore.layoutParams as FrameLayout.LayoutParams

        // For a right-aligned header, the icon moves to the left edge and the left margin reserves
        // the icon width plus the 4dp gap, so the text cannot run under the icon.
        if (viewData.buttonSeeMore != null && this.initialGravity == Gravity.RIGHT) {
            iconLayout.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

            tvLayout.gravity = Gravity.RIGHT
            tvLayout.leftMargin = tvMarginLeft + iconLayout.width + spaceToIcon
            tvLayout.rightMargin = tvMarginRight
            if (textView.maxLines != 3) {
                textView.maxLines = 3
            }
        } else if (viewData.buttonSeeMore != null && this.initialGravity == Gravity.CENTER) {
            iconLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

            val textLength = textView.paint.measureText(viewData.title)
            val tvLeftOffset = tvMarginRight + spaceToIcon + iconLayout.width
            // Centered text collides with the right-side icon once half its width reaches the
            // space between the screen center and the icon. With width 1080, right margin 16, gap
            // 12 and icon 72, the offset is 100, so text 880px or wider switches to right gravity
            // with the icon space reserved.
            if (textLength / 2f >= (totalWidth.toFloat() / 2 - tvLeftOffset)) {
                //long text
                tvLayout.gravity = Gravity.RIGHT
                tvLayout.leftMargin = tvMarginLeft
                tvLayout.rightMargin = tvLeftOffset
            } else {
                tvLayout.gravity = Gravity.CENTER
                tvLayout.leftMargin = tvMarginLeft
                tvLayout.rightMargin = tvMarginRight
            }
            // The centered layout is forced to one line while the other branches allow three, so
            // each branch resets the limit that a recycled view may still carry.
            if (textView.maxLines != 1) {
                textView.setLines(1)
            }
        } else if (viewData.buttonSeeMore != null) {
            iconLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

            tvLayout.gravity = this.initialGravity
            tvLayout.leftMargin = tvMarginLeft
            tvLayout.rightMargin = tvMarginRight + iconLayout.width + spaceToIcon
            if (textView.maxLines != 3) {
                textView.maxLines = 3
            }
        } else {
            iconLayout.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL

            tvLayout.gravity = this.initialGravity
            tvLayout.leftMargin = tvMarginLeft
            tvLayout.rightMargin = tvMarginRight
            if (textView.maxLines != 3) {
                textView.maxLines = 3
            }
        }

        // Aligns the text inside its own bounds to the same side the view is placed on, so wrapped
        // lines follow that side.
        if (textView.gravity != tvLayout.gravity)
            textView.gravity = tvLayout.gravity

        iconShowMore.setDisplaying(getShowSeeMoreButton(viewData))
    }

    /**
     * The suffix appears only when the title itself is tappable, and the width check in update
     * measures the bare title without it.
     */
    private fun getTitleText(viewData: StationLayoutTitleViewDataProvider.ViewData): CharSequence =
            if (getTitleHasMore(viewData)) {
                // Appends a space and the localized call-to-action text after the title.
                viewData.title + " " + itemView.resources.getString(R.string.stationLayoutHeaderTitleFullContentText)
            } else {
                viewData.title
            }

    private fun getTitleHasMore(viewData: StationLayoutTitleViewDataProvider.ViewData): Boolean = viewData.titleOnClickToken != null

    private fun getShowSeeMoreButton(viewData: StationLayoutTitleViewDataProvider.ViewData): Boolean = viewData.buttonSeeMore != null

}
