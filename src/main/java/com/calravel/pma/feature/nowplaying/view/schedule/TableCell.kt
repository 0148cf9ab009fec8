package com.calravel.pma.feature.nowplaying.view.schedule

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import kotlin.math.max

private const val TAG = "TableCell"

/**
 * One program slot on the schedule strip, spanning [left, right) in content pixels; every cell
 * shares the same vertical band just below the header.
 */
open class TableCell(
    val left: Int,
    val width: Int,
    val text: String,
    val restricted: Boolean,
) {
    val right: Int = left + width
    /**
     * The +1 keeps the cell clear of the header's bottom edge, matching the content height of
     * HEADER_HEIGHT + 1 + CELL_HEIGHT.
     */
    private val top: Int = Table.HEADER_HEIGHT + 1
    private val bottom: Int = top + Table.CELL_HEIGHT
    private val rect = Rect(left, top, right, bottom)

    fun draw(canvas: Canvas, leftVisible: Int, table: Table) {
        val adapter = table.adapter ?: return

        val currentCellOffset = adapter.calcOffsetForCurrentTime()
        // Half-open test, so a time exactly on a boundary highlights only the later cell.
        val isCurrentCell = left <= currentCellOffset && currentCellOffset < right
        val background: ColorDrawable = if (isCurrentCell) table.activeBackground else table.inactiveBackground
        val textPaint = if (isCurrentCell) table.selectedTextPaint else table.textPaint
        background.setBounds(left, top, right, bottom)
        background.draw(canvas)

        canvas.drawRect(rect, table.selectedCellBorderPaint)

        // When the cell starts left of the viewport, the text is pinned 10px inside the visible
        // edge so it stays readable while scrolling.
        val dataX = max(left, leftVisible) + 10f
        val visibleText = getVisibleData(textPaint, this, leftVisible, dataX)
        canvas.drawText(visibleText, dataX, (top + table.textPaddingTop).toFloat(), textPaint)

        // Draw restricted text if needed
        if (restricted && table.shiftCurrentTimeSeconds != 0) {
            canvas.drawText(
                "(Restricted)", dataX,
                (top + table.textPaddingTop + table.textSize), table.restrictedTextPaint,
            )
        }
    }

    companion object {
        private fun getVisibleData(
            paint: Paint,
            viewHolder: TableCell,
            leftVisible: Int,
            dataX: Float
        ): String {
            val cellText = viewHolder.text
            val maxTextWidth = paint.measureText(cellText)
            val etcWidth = paint.measureText("..")
            val margin = 10
            // The check measures from dataX, where the text is actually drawn, which already
            // includes the margin.
            val visibleData = if (dataX + maxTextWidth > viewHolder.right) {
                // Some part of the text is obscured, need to mask the visible portion and append an
                // ellipsis to show a piece of data was hidden

                // Determine the number of characters we can display before the start of the ellipsis and append
                val usableWidth = viewHolder.right - dataX - etcWidth
                // Characters are assumed to have roughly equal width: with 20 chars measuring
                // 200px and 100px usable, 20*0.5-1 = 9 chars are kept. The result is clamped so
                // substring never gets a negative or too large end.
                cellText.substring(
                    0,
                    (cellText.length * usableWidth.div(maxTextWidth))
                        .toInt()
                        .minus(1)
                        .coerceIn(0, cellText.length)
                ) + "\u2026"
            } else {
                // No content is hidden, display all the text in this cell
                cellText
            }
            return visibleData
        }
    }
}
