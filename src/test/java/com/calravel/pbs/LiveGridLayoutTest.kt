package com.calravel.pbs

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordGrid
import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordItem
import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The live tab's schedule grid: cells at absolute rectangles, laid out and scrolled horizontally. */
@RunWith(RobolectricTestRunner::class)
class LiveGridLayoutTest {

    private class Cell(val name: String) : CoordItem

    /** A row of half-hour time cells (100 px each) above a row of programs. */
    private fun grid() = CoordGrid<Cell>().apply {
        // Four time cells at x 0–100, 100–200, 200–300 and 300–400, all at y 0–40, so the grid's
        // right edge is 400.
        for (i in 0 until 4) add(i * 100, 0, i * 100 + 100, 40, Cell("time$i"))
        add(0, 40, 150, 140, Cell("news"))
        add(150, 40, 400, 140, Cell("movie"))
    }

    @Test fun gridRules() {
        val grid = grid()
        assertEquals(6, grid.size)
        assertEquals(400, grid.right)
        // An empty grid reports Int.MIN_VALUE as its right edge, not 0.
        assertEquals(Int.MIN_VALUE, CoordGrid<Cell>().right)
        // cells overlapping the viewport, in adapter order; cells only touching its edge are out
        assertEquals(listOf("time1", "time2", "news", "movie"),
            grid.getIndexedRectsIn(Rect(120, 0, 220, 140)).map { grid[it.first].name })
        // Here time1 ends at 200 and news at 150, so both only touch the viewport's left edge and
        // are left out.
        assertEquals(listOf("time2", "movie"), grid.getIndexedRectsIn(Rect(200, 0, 300, 140)).map { grid[it.first].name })

        // a following chunk is appended after the cells already there
        grid += CoordGrid<Cell>().apply { add(400, 0, 500, 40, Cell("time4")) }
        // A single rectangle and payload pair can also be appended.
        grid += Rect(500, 0, 600, 140) to Cell("loading")
        assertEquals(600, grid.right)
        assertEquals("loading", grid.payload(grid.lastIndex).name)
        grid.removeLast()
        // After the last cell is removed, the right edge comes from the cells that remain: 500,
        // from time4.
        assertEquals(500, grid.right)
        grid.clear()
        assertEquals(0, grid.size)
    }

    @Test fun layoutAndScroll() {
        val grid = grid()
        val context = RuntimeEnvironment.getApplication()
        val recycler = RecyclerView(context)
        recycler.layoutManager = CoordLayoutManager(grid)
        recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder.itemView.tag = grid[position].name
            }
            override fun getItemCount() = grid.size
        }
        // The viewport is exactly 250 × 140, so time3 (300–400) starts off screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 250, 140)

        fun shown() = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .associate { it.tag as String to Rect(it.left, it.top, it.right, it.bottom) }

        // only the cells in the first 250 px, each at its own rectangle
        assertEquals(setOf("time0", "time1", "time2", "news", "movie"), shown().keys)
        assertEquals(Rect(150, 40, 400, 140), shown()["movie"])

        // scrolling right moves the cells left and brings in the next one
        recycler.scrollBy(100, 0)
        // Every cell moves 100 px left: time3 goes from 300–400 to 200–300.
        assertEquals(Rect(200, 0, 300, 40), shown()["time3"])
        assertEquals(Rect(50, 40, 300, 140), shown()["movie"])
        // News is partly scrolled off but stays laid out, because it still covers x 0–50.
        assertEquals(Rect(-100, 40, 50, 140), shown()["news"])

        // the grid ends at 400: a longer scroll stops with its right edge at the view's right edge
        recycler.scrollBy(500, 0)
        // The largest scroll is 400 − 250 = 150, so time3 sits at 300 − 150 = 150.
        assertEquals(Rect(150, 0, 250, 40), shown()["time3"])
        // and scrolling back stops at its start
        recycler.scrollBy(-1000, 0)
        assertEquals(Rect(0, 0, 100, 40), shown()["time0"])
    }
}
