/*
 * Hosts one TableContent child, built from the current TableAdapter, in a horizontal scroller and
 * keeps the scroll position centred on the adapter's current-time offset. Work runs on the view's
 * Handler under three tokens: a refresh that reposts itself every period, a scroll posted
 * alongside each refresh, and a snap-back scroll armed after every scroll change. Setting an
 * adapter or becoming visible jumps straight to the current position and starts refreshing. Hiding
 * the view or replacing the adapter cancels all three. Paints, colours and backgrounds are built
 * once in init and exposed as fields.
 */
package com.calravel.pma.feature.nowplaying.view.schedule

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import androidx.core.os.HandlerCompat
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.utils.UiUtils
import kotlin.math.ceil

private const val TAG = "Table"

class Table @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : HorizontalScrollView(context, attrs, defStyleAttr, defStyleRes) {

    private var moveTime = 0L
    private var tableContent: TableContent? = null
    internal val textSize: Float
    internal val textPaint: Paint
    internal val restrictedTextPaint: Paint
    internal val selectedTextPaint: Paint
    @JvmField
    val selectedCellBorderPaint: Paint
    @JvmField
    val activeBackground: ColorDrawable
    @JvmField
    val inactiveBackground: ColorDrawable
    /**
     * Setting this queues a smooth scroll with no delay and cancels any pending snap-back or
     * refresh-triggered scroll first.
     */
    var shiftCurrentTimeSeconds = 0
        set(shift) {
            field = shift
            scheduleSmoothScrollToCurrentPosition(0L)
        }

    var headerPointerColor: Int
    var headerTextColor: Int
    var headerScaleColor: Int
    var headerBackgroundColor: Int
    @JvmField
    var visibleCellsCount = 0
    var adapter: TableAdapter? = null
        set(value) {
            // Reassigning the same adapter does nothing. Null to null, or the same instance,
            // neither rebuilds content nor touches the handler.
            val same = field == value
            field = value
            if (same) return
            if (value != null) {
                // The old content's callbacks are cleared and it is removed before a new
                // TableContent is built, so at most one child exists.
                if (tableContent != null) {
                    clearHandler()
                    removeView(tableContent)
                    tableContent = null
                }
                tableContent = TableContent(this, value).also { addView(it) }
                // Posted rather than run now, so the jump happens on a later message-loop pass,
                // when calcScrollToCurrentTime has a width to read.
                postScrollToCurrentPosition()
                // While hidden, refreshing is left for onVisibilityChanged to start.
                if (visibility == View.VISIBLE) {
                    scheduleRefresh()
                }
            } else if (tableContent != null) {
                clearHandler()
                removeView(tableContent)
                tableContent = null
            }
        }

    /**
     * Before layout gives a height, this falls back to one cell row plus the header.
     */
    internal val tableHeight: Int
        get() = if (height != 0) height else CELL_HEIGHT + HEADER_HEIGHT

    /* Handle moving of content to current position! */
    private val hTokenRefresh = Any()
    private val hTokenScroll = Any()
    private val hTokenScrollByRefresh = Any()
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The extra cell covers a partly shown cell at each edge. For example, width 720 and cell
        // width 175 give ceil(4.11) = 5, plus 1, so 6.
        visibleCellsCount = ceil(w.toDouble() / CELL_WIDTH_PX).toInt() + 1
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == VISIBLE) {
            postScrollToCurrentPosition()
            scheduleRefresh()
        } else {
            clearHandler()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        tableContent?.run {
            invalidate()
            // Programmatic smooth scrolls also arrive here, so each one re-arms the 5 s snap-back.
            scheduleSmoothScrollToCurrentPosition(SCROLL_TO_CURRENT_POSITION_TIMEOUT)
        }
    }

    private fun scheduleSmoothScrollToCurrentPosition(delay: Long) {
        // Without a handler (the view is not attached) nothing is scheduled.
        val h = handler ?: return
        // The refresh-triggered scroll is cancelled as well, leaving only this one pending scroll.
        h.removeCallbacksAndMessages(hTokenScrollByRefresh)
        h.removeCallbacksAndMessages(hTokenScroll)
        val action = Runnable { smoothScrollToCurrentPosition() }
        if (null == hTokenScroll) {
            h.postDelayed(action, delay)
        } else {
            HandlerCompat.postDelayed(h, action, hTokenScroll, delay)
        }
    }

    private fun scheduleRefresh() {
        val a = adapter ?: return
        val h = handler ?: return
        // For example, secondsPerPixel 3 at density 2 gives 3 × 2 × 1000 = 6000 ms. The cast
        // truncates any fraction of a millisecond.
        val period = (a.secondsPerPixel * context.resources.displayMetrics.density * 1000L).toLong()
        h.removeCallbacksAndMessages(hTokenScrollByRefresh)
        val scrollAction = Runnable { smoothScrollToCurrentPosition() }
        if (null == hTokenScrollByRefresh) {
            h.postDelayed(scrollAction, period)
        } else {
            HandlerCompat.postDelayed(h, scrollAction, hTokenScrollByRefresh, period)
        }
        // The refresh reposts itself each period, so it loops until clearHandler or a new call
        // replaces it.
        h.removeCallbacksAndMessages(hTokenRefresh)
        val refreshAction = Runnable { scheduleRefresh() }
        if (null == hTokenRefresh) {
            h.postDelayed(refreshAction, period)
        } else {
            HandlerCompat.postDelayed(h, refreshAction, hTokenRefresh, period)
        }
    }

    /**
     * Must run before content is removed or the view is hidden; otherwise queued runnables keep
     * scrolling and reposting.
     */
    private fun clearHandler() {
        val h = handler ?: return
        h.removeCallbacksAndMessages(hTokenRefresh)
        h.removeCallbacksAndMessages(hTokenScroll)
        h.removeCallbacksAndMessages(hTokenScrollByRefresh)
    }

    private fun smoothScrollToCurrentPosition() {
        val a = adapter ?: return
        // Periodic and delayed moves animate. The jump used on attach goes through
        // scrollToCurrentPosition instead.
        smoothScrollTo(calcScrollToCurrentTime(a), scrollY)
    }

    private fun scrollToCurrentPosition() {
        val a = adapter ?: return
        scrollTo(calcScrollToCurrentTime(a), scrollY)
    }

    private fun postScrollToCurrentPosition() {
        post { scrollToCurrentPosition() }
    }

    private fun calcScrollToCurrentTime(adapter: TableAdapter): Int {
        val offset = adapter.calcOffsetForCurrentTime()
        // Places the current-time offset at the horizontal centre. For example, offset 2000 with
        // width 1080 gives 2000 − 540 = 1460. HorizontalScrollView clamps values that fall outside
        // its range.
        return (offset - width / 2).toInt()
    }

    val firstVisibleCellOffsetPx: Int
        get() {
            val offset = scrollX
            // Rounds down to a cell boundary. For example, scrollX 400 with cell width 175 gives
            // 400 − 50 = 350.
            return offset - offset % CELL_WIDTH_PX
        }

    val textPaddingTop: Int
        get() = CELL_TEXT_PADDING_TOP

    internal fun dataUpdated() {
        // postInvalidate allows this to be called from a thread other than the UI thread.
        tableContent?.postInvalidate()
    }

    companion object {

        const val CELL_DURATION_MINUTES = 15
        val HEADER_HEIGHT = UiUtils.dp2px(20)
        val HEADER_TEXT_SIZE = UiUtils.dp2px(13)
        val CELL_WIDTH_PX = UiUtils.dp2px(70)
        val CELL_HEIGHT = UiUtils.dp2px(60)
        val CELL_TEXT_PADDING_TOP = UiUtils.dp2px(40)
        /**
         * Delay in ms after a scroll before the view snaps back to the current position.
         */
        const val SCROLL_TO_CURRENT_POSITION_TIMEOUT = 5000L
    }

    init {
        val activeTextPaint = Paint()
        activeTextPaint.isAntiAlias = true
        activeTextPaint.color = context.getColorCompat(R.color.inactive_program_text_color)
        // textSize keeps this inactive-program size; restrictedTextPaint draws at 0.75 of it, so
        // 16 px becomes 12 px.
        activeTextPaint.textSize = resources.getDimension(R.dimen.inactiveScheduleProgramTextSize).also { textSize = it }
        activeTextPaint.typeface = Typeface.defaultFromStyle(
                resources.getInteger(R.integer.inactiveScheduleProgramTextStyle))
        activeTextPaint.strokeWidth = 2f

        val restrictedTextPaint = Paint()
        restrictedTextPaint.isAntiAlias = true
        restrictedTextPaint.color = context.getColorCompat(R.color.inactive_program_text_color)
        restrictedTextPaint.textSize = textSize * 0.75f
        restrictedTextPaint.typeface = Typeface.defaultFromStyle(
                resources.getInteger(R.integer.inactiveScheduleProgramTextStyle))
        restrictedTextPaint.strokeWidth = 2f

        val selectedTextPaint = Paint()
        selectedTextPaint.isAntiAlias = true
        selectedTextPaint.color = resources.getColor(R.color.active_program_text_color)
        selectedTextPaint.textSize = resources.getDimension(R.dimen.activeScheduleProgramTextSize)
        selectedTextPaint.typeface = Typeface.defaultFromStyle(
                resources.getInteger(R.integer.activeScheduleProgramTextStyle))
        selectedTextPaint.strokeWidth = 2f

        // textPaint carries the inactive-program colour, size and style, whatever the local name
        // suggests.
        this.textPaint = activeTextPaint
        this.restrictedTextPaint = restrictedTextPaint
        this.selectedTextPaint = selectedTextPaint

        selectedCellBorderPaint = Paint().apply {
            color = context.getColorCompat(R.color.schedule_border_color)
            strokeWidth = 1f
            style = Paint.Style.STROKE
        }

        activeBackground = ColorDrawable(context.getColorCompat(R.color.active_schedule_bg_color))
        inactiveBackground = ColorDrawable(context.getColorCompat(R.color.inactive_schedule_bg_color))
        headerPointerColor = context.getColorCompat(R.color.schedule_timeline_current_time_marker)
        headerTextColor = context.getColorCompat(R.color.schedule_timeline_text_color)
        headerScaleColor = context.getColorCompat(R.color.schedule_timeline_scale_color)
        headerBackgroundColor = context.getColorCompat(R.color.schedule_timeline_background)
        // The fading edge and scrollbar are turned off; position is driven by the current-time
        // logic above.
        isHorizontalFadingEdgeEnabled = false
        isHorizontalScrollBarEnabled = false
    }
}
