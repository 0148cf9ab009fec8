/*
 * A Drawable that fills its bounds with the inactive background. It then gets the cells
 * overlapping left to right from the adapter and has each one draw itself. Passing left as
 * leftVisible lets a cell that is partly scrolled off the left start its text at the visible edge.
 */
package com.calravel.pma.feature.nowplaying.view.schedule

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

private const val TAG = "TableRow"

/**
 * Retrieve background from table and draw each cell scoped to a defined max bounds.
 */
class TableRow(val table: Table, val adapter: TableAdapter) : Drawable() {

    override fun draw(canvas: Canvas) {
        val rect = getBounds()
        val left = rect.left
        val top = rect.top
        val right = rect.right
        val bottom = rect.bottom

        // The background goes down first, so any gap between cells shows the inactive colour.
        table.inactiveBackground.setBounds(left, top, right, bottom)
        table.inactiveBackground.draw(canvas)

        val cells = adapter.getCells(left, right)
        for (cell in cells) {
            cell.draw(canvas, left, table)
        }
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated(
        "This method is no longer used in graphics optimizations ",
        ReplaceWith("PixelFormat.OPAQUE", "android.graphics.PixelFormat")
    )
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
