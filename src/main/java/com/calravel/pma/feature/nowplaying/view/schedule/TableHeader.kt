/*
 * A Drawable that paints the time scale above the schedule row: its background and top line, a
 * tick every CELL_WIDTH_PX with labels on the hour and half hour, and a pointer at the
 * current-time offset. Paints take the table's header colours once in init. Draw then reads only
 * its bounds, the table's first visible cell offset and the adapter's position-to-time mapping.
 */
package com.calravel.pma.feature.nowplaying.view.schedule

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class TableHeader(private val table: Table, private val adapter: TableAdapter) : Drawable() {

    private val textPaint = Paint()
    private val scalePaint = Paint()
    private val pointerPaint = Paint()
    private val backgroundPaint = Paint()

    init {
        textPaint.isAntiAlias = true
        textPaint.textSize = Table.HEADER_TEXT_SIZE.toFloat()
        textPaint.color = table.headerTextColor

        scalePaint.strokeWidth = 2f
        scalePaint.color = table.headerScaleColor

        pointerPaint.strokeWidth = 4f
        pointerPaint.color = table.headerPointerColor

        backgroundPaint.color = table.headerBackgroundColor
    }

    override fun draw(canvas: Canvas) {

        val bounds = getBounds()
        val top = bounds.top
        val bottom = bounds.bottom

        canvas.drawRect(bounds, backgroundPaint)
        canvas.drawLine(
            bounds.left.toFloat(), top.toFloat(), bounds.right.toFloat(),
            top.toFloat(), scalePaint
        )

        val firstVisibleTimestamp = table.firstVisibleCellOffsetPx
        // Ticks and labels stop SCALE_LINE_BOTTOM_PADDING pixels above the bottom, while the
        // pointer line runs the full height.
        val bottomFixed = bottom - SCALE_LINE_BOTTOM_PADDING

        // The tick range starts at the first visible cell offset rather than bounds.left, so ticks
        // stay on cell boundaries and span bounds.width() pixels.
        val right = firstVisibleTimestamp + bounds.width()

        var tempCoordinate = firstVisibleTimestamp
        while (tempCoordinate < right) {
            // The adapter maps the x position to epoch seconds, and the time is shown in the
            // device's default zone.
            val time = Instant
                .ofEpochSecond(adapter.calcTimeForPosition(tempCoordinate))
                .atZone(ZoneId.systemDefault())
                .toLocalTime()
            val minutes = time.minute
            // Only ticks at :00 or :30 get a label; a tick at 10:15 is drawn as a bare line.
            if (minutes == 0 || minutes % 30 == 0) {
                canvas.drawText(
                    time.format(TIME_FORMATTER),
                    (tempCoordinate + 2).toFloat(), // +2 is for a small gap to the right of the scale line
                    bottomFixed.toFloat(), textPaint
                )
            }
            canvas.drawLine(
                tempCoordinate.toFloat(), top.toFloat(), tempCoordinate.toFloat(), bottomFixed.toFloat(),
                scalePaint
            )
            tempCoordinate += Table.CELL_WIDTH_PX
        }

        // position line
        val positionCoordinate = adapter.calcOffsetForCurrentTime()
        // The pointer is drawn last so it sits over the ticks and labels.
        canvas.drawLine(positionCoordinate, top.toFloat(), positionCoordinate, bottom.toFloat(), pointerPaint)
    }

    /**
     * Alpha and colour filters are ignored, so this drawable always paints at full opacity.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("This method is no longer used in graphics optimizations ")
    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }

    companion object {
        /**
         * A 12-hour, two-digit hour with minutes and an AM/PM marker, such as 02:30PM in an
         * English locale.
         */
        private val TIME_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("hh:mma")
        private const val SCALE_LINE_BOTTOM_PADDING = 6
    }
}
