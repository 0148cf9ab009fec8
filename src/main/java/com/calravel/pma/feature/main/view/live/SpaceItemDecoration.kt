/*
 * Adds a fixed gap of `space` pixels around RecyclerView items laid out by a LinearLayoutManager
 * or GridLayoutManager. getItemOffsets works out each child's four insets from its adapter
 * position, span count and orientation. The two helpers pick which inner side drops to zero, so
 * neighbouring items share one gap instead of two.
 */
package com.calravel.pma.feature.main.view.live

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.lang.ref.WeakReference

class SpaceItemDecoration(
        var space: Int): RecyclerView.ItemDecoration() {
    private var lm = WeakReference<RecyclerView.LayoutManager>(null)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (space == 0) {
            return
        }
        // GridLayoutManager extends LinearLayoutManager, so grids pass this cast; any other layout
        // manager gets no offsets.
        val linearManager = parent.layoutManager as? LinearLayoutManager ?: return
        val orientation = linearManager.orientation
        val spanCount = (linearManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // Horizontal, spanCount 2: positions 0 and 1 get a left inset of space, position 2 gets 0,
        // and the right inset of the item before it supplies the gap.
        val paddingLeft = if (orientation == RecyclerView.HORIZONTAL && isNotFirstInRow(position, spanCount)) 0 else space
        val paddingRight = space
        val paddingTop = space
        // Vertical, spanCount 3, itemCount 10: c = 7, so positions 0..6 get bottom 0 and 7..9 get
        // space.
        val paddingBottom = if (orientation == RecyclerView.VERTICAL && isNotLastInColumn(position, spanCount, state.itemCount)) 0 else space
        // Rect.set(left, top, right, bottom) through Kotlin's indexed-assignment operator.
        outRect[paddingLeft, paddingTop, paddingRight] = paddingBottom
    }

    private fun isNotFirstInRow(position: Int, spanCount: Int): Boolean {
        return position >= spanCount
    }

    private fun isNotLastInColumn(
            position: Int,
            spanCount: Int,
            itemCount: Int): Boolean {
        val c = itemCount - spanCount
        return position < c
    }
}
