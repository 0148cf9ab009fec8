package com.calravel.pma.feature.main.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.pma.common.ui.dp2px

/**
 * Draws page indicators below the items of a horizontal list, highlighting the visible item.
 */
internal class ItemsPerPageIndicatorDecoration() : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Above this many items the dots stop matching items one to one, and the highlight is
         * scaled instead.
         */
        private const val MAX_DOTS = 20
    }

    private val colorActive = 0xFF888888.toInt()
    private val colorInactive = 0x44888888.toInt()

    /**
     * Height of the space the indicator takes up at the bottom of the view.
     */
    private val indicatorHeight = 16.dp2px.toInt()

    /**
     * Stroke width of the indicator lines.
     */
    private val indicatorStrokeWidth = 4.dp2px

    /**
     * Width of the icon_indicator dots.
     */
    private val indicatorItemWidth = 0.dp2px

    /**
     * Padding between the indicator dots.
     */
    private val indicatorItemPadding = 8.dp2px

    /**
     * Some more natural animation interpolation
     */
    private val interpolator: Interpolator = AccelerateDecelerateInterpolator()

    /**
     * One Paint is shared by both draw passes, so each pass sets its own color before drawing.
     */
    private val paint = Paint()

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = indicatorStrokeWidth
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        val itemCount = parent.adapter!!.itemCount

        // center horizontally, calculate width and subtract half from center
        val totalLength = indicatorItemWidth * minOf(MAX_DOTS, itemCount) +
            (maxOf(0.0, (minOf(MAX_DOTS, itemCount) - 1).toDouble()) * indicatorItemPadding).toFloat()
        val indicatorStartX = (parent.width - totalLength) / 2f

        // center vertically in the allotted space
        val indicatorPosY = parent.height - indicatorHeight / 2f

        drawInactiveIndicators(canvas, indicatorStartX, indicatorPosY, minOf(MAX_DOTS, itemCount))

        // find active page (which should be highlighted)
        val layoutManager = parent.layoutManager as LinearLayoutManager
        // The first visible item is treated as the active page, so this assumes one item fills the
        // viewport.
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        // An empty or not yet laid out list has no active page, so only the inactive dots are
        // drawn.
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // find offset of active page (if the user is scrolling)
        val activeChild = layoutManager.findViewByPosition(activePosition) ?: return
        val left = activeChild.left
        val width = activeChild.width

        // on swipe the active item will be positioned from [-width, 0]
        // interpolate offset for smooth animation
        val progress = interpolator.getInterpolation(left * -1 / width.toFloat())

        drawHighlights(canvas, indicatorStartX, indicatorPosY, activePosition, progress, minOf(MAX_DOTS, itemCount), itemCount)
    }

    private fun drawInactiveIndicators(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int
    ) {
        paint.color = colorInactive

        // width of item indicator including padding
        val itemWidth = indicatorItemWidth + indicatorItemPadding

        var start = indicatorStartX
        for (i in 0..<itemCount) {
            c.drawLine(start, indicatorPosY, start + indicatorItemWidth, indicatorPosY, paint)
            start += itemWidth
        }
    }

    private fun drawHighlights(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int,
        progress: Float,
        itemCount: Int,
        totalItemCount: Int,
    ) {
        paint.color = colorActive

        // with more items than dots the highlight is spread over the whole indicator width
        val needsFakeDots = totalItemCount > MAX_DOTS
        val itemWidth =
            if (needsFakeDots) indicatorItemWidth + indicatorStrokeWidth else indicatorItemWidth
        val itemPadding =
            if (needsFakeDots)
                ((indicatorItemWidth + indicatorItemPadding) * MAX_DOTS - 2 * indicatorStrokeWidth) / totalItemCount
            else
                indicatorItemWidth + indicatorItemPadding

        // start of the highlighted item
        val highlightStart = (indicatorStartX + itemPadding * highlightPosition)
        if (progress == 0f) {
            // no swipe, draw a normal indicator
            c.drawLine(
                highlightStart,
                indicatorPosY,
                highlightStart + itemWidth,
                indicatorPosY,
                paint
            )
        } else {
            // The highlight slides toward the next dot in proportion to the swipe progress.
            val nextHighlightStart = highlightStart + itemPadding * progress
            c.drawLine(
                nextHighlightStart,
                indicatorPosY,
                nextHighlightStart + itemWidth,
                indicatorPosY,
                paint
            )
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // Every item reserves room at the bottom, because onDrawOver paints the dots there.
        outRect.bottom = indicatorHeight
    }
}
