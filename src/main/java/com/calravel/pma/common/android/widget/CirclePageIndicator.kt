/*
 * Draws one dot per page of the attached ViewPager's adapter, centred in the view, with the
 * current page's dot in a second colour. Page count comes from the adapter on each measure and
 * draw, and an observer on that adapter re-measures and redraws when its data changes. The current
 * page is read once in setViewPager; after that, callers push it through setCurrentItem.
 */
package com.calravel.pma.common.android.widget

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.calravel.R

/**
 * A row of dots, one per page of the attached ViewPager's adapter, the current page's dot filled.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val radius = resources.getDimension(R.dimen.circle_page_indicator_radius)
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.circle_page_indicator_page)
    }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.circle_page_indicator_current)
    }
    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() {
            requestLayout()
            invalidate()
        }
    }

    private var viewPager: ViewPager? = null
    private var currentItem = 0

    private val pageCount: Int get() = viewPager?.adapter?.count ?: 0

    fun setViewPager(pager: ViewPager) {
        // Unregistering from the old adapter first stops a replaced pager from still relayouting
        // this view; only the adapter present at this call is observed.
        viewPager?.adapter?.unregisterDataSetObserver(adapterObserver)
        viewPager = pager
        pager.adapter?.registerDataSetObserver(adapterObserver)
        currentItem = pager.currentItem
        requestLayout()
        invalidate()
    }

    fun setCurrentItem(item: Int) {
        if (item != currentItem) {
            currentItem = item
            invalidate()
        }
    }

    /**
     * resolveSize keeps these sizes unless the parent's spec caps or fixes them. Example: 5 pages
     * at radius 4 px ask for 60 px wide and 9 px tall, plus padding.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot takes a cell of three radii, so dots are one radius apart.
        val width = (pageCount * 3 * radius).toInt() + paddingLeft + paddingRight
        val height = (2 * radius).toInt() + paddingTop + paddingBottom + 1
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = pageCount
        if (count == 0) return
        val cell = 3 * radius
        // Centres the row inside the padding. Example: width 100, no padding, 5 pages at radius 4:
        // left is (100 - 60) / 2 = 20, so the first centre is 20 + 6 = 26.
        val left = paddingLeft + (width - paddingLeft - paddingRight - count * cell) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            val cx = left + i * cell + cell / 2
            // A currentItem outside 0 until count leaves every dot in the page colour.
            canvas.drawCircle(cx, cy, radius, if (i == currentItem) currentPaint else pagePaint)
        }
    }
}
