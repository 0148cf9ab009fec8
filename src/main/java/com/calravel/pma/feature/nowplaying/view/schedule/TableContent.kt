/*
 * A custom View that draws a one-row schedule strip: a time header with a row of cells beneath it,
 * both driven by the adapter. Its width is adapter.totalWidthPx and its height is fixed. Each draw
 * places the header and row only across the on-screen span, from table.scrollX out to
 * visibleCellsCount cell widths.
 */
package com.calravel.pma.feature.nowplaying.view.schedule

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View

/**
 * Do not store or manipulate any business-logic style state in the implementation. Any change in
 * data must come from how the [adapter] behaves.
 */
@SuppressLint("ClickableViewAccessibility")
class TableContent(
    private val table: Table,
    private val adapter: TableAdapter,
) : View(table.context) {

    private val header = TableHeader(table, adapter)
    private val row: Drawable = TableRow(table, adapter)

    init {
        setLongClickable(true)
        setBackgroundColor(Color.BLACK)
    }

    /**
     * The extra pixel matches the top offset that TableCell uses, so a cell's bottom edge equals
     * this measured height.
     */
    private val contentHeight: Int = Table.HEADER_HEIGHT + 1 + Table.CELL_HEIGHT

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(adapter.totalWidthPx, contentHeight)
    }

    override fun onDraw(canvas: Canvas) {
        // Both drawables get the same horizontal span; with scrollX 300, a 100 px cell width and 5
        // visible cells, the bounds run from 300 to 800.
        header.also { header ->
            val right = table.scrollX + Table.CELL_WIDTH_PX * table.visibleCellsCount
            header.setBounds(table.scrollX, 0, right, Table.HEADER_HEIGHT)
            header.draw(canvas)
        }
        row.also { row ->
            val right = table.scrollX + Table.CELL_WIDTH_PX * table.visibleCellsCount
            row.setBounds(table.scrollX, Table.HEADER_HEIGHT, right, Table.HEADER_HEIGHT + Table.CELL_HEIGHT)
            row.draw(canvas)
        }
    }

    companion object {
        private const val TAG = "TableContent"
    }
}
