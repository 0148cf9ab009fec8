/*
 * Lays out RecyclerView items at the rectangles a CoordGrid reports, inside a window that scrolls
 * only horizontally over the grid. The left edge of that window, xViewport0, is the only scroll
 * state. onLayoutChildren scraps every child and lays out each rect the grid reports inside the
 * window. scrollHorizontallyBy shifts the existing children, recycles those that leave, and adds
 * only the rects in the strip that the shift uncovers. Both paths place views through layoutItem,
 * which turns grid coordinates into view coordinates.
 */
package com.calravel.pma.feature.main.view.live.pbs2.commongrid

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.calravel.pma.common.ui.dp2px

/**
 * coordGrid supplies the rect of each adapter position and the right bound that clamps scrolling;
 * it is a var, so another grid can be set after construction.
 */
class CoordLayoutManager(
    var coordGrid: CoordGrid<*> = CoordGrid<CoordItem>()
) : RecyclerView.LayoutManager() {

    /**
     * Grid x of the window's left edge; it starts at 0 and changes only in scrollHorizontallyBy.
     * The window is the full view width, padding included, because x1 adds width.
     */
    private var xViewport0 = 0
    private val x1: Int get() = xViewport0 + width

    /**
     * Fixed at 0, since canScrollVertically returns false.
     */
    private val yViewport0 = 0
    private val y1: Int get() = yViewport0 + height

    private val top: Int get() = paddingTop
    private val bottom: Int get() = height - paddingBottom

    private val left: Int get() = paddingLeft
    private val right: Int get() = width - paddingRight

    /**
     * Only kept in step with layout passes, through onLayoutCompleted.
     */
    private val mHorizontalHelper = OrientationHelper.createHorizontalHelper(this)
    private val mScrollDebugData = ScrollDebugData()

    override fun generateDefaultLayoutParams(): LayoutParams {
        return LayoutParams()
    }

    /**
     * Incoming params of any type are replaced by this class's params, so checkLayoutParams
     * accepts nothing else.
     */
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): LayoutParams {
        return generateDefaultLayoutParams()
    }

    override fun generateLayoutParams(c: Context, attrs: AttributeSet?): LayoutParams {
        return generateDefaultLayoutParams()
    }

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        return lp is LayoutParams
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)

        // With an empty adapter every child stays scrapped and nothing is laid out.
        if(state.itemCount == 0) return

        // For example, with xViewport0=300 and paddingLeft=16, dx is 284, so a rect at grid x=400
        // lands at view x=116.
        val viewport = Rect(xViewport0, yViewport0, x1, y1)
        (xViewport0 - left).let { dx ->
            (yViewport0 - top).let { dy ->
                coordGrid.getIndexedRectsIn(viewport).forEach {
                    layoutItem(recycler, it, dx, dy)
                }
            }
        }
    }

    /**
     * dx and dy to convert children rect coordinates to view coordinates
     */
    private fun layoutItem(recycler: RecyclerView.Recycler, item: Pair<Int, Rect>, dx: Int, dy: Int) {
        // Each pair holds the adapter position and the item's rect in grid coordinates.
        val position = item.first
        val rect = item.second
        val view = recycler.getViewForPosition(position)
        addView(view)

        // Measured only when the child asks for layout, and always to the exact rect size, so a
        // child cannot choose its own size.
        if(view.isLayoutRequested)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY)
            )

        val left = rect.left-dx
        val top = rect.top-dy
        val right = left + rect.width()
        val bottom = top + rect.height()
        view.layout(left, top, right, bottom)
    }

    override fun onLayoutCompleted(state: RecyclerView.State) {
        mHorizontalHelper.onLayoutComplete()
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler,
                                      state: RecyclerView.State): Int {
        // Positions of kept children that were partly past the leading edge before the shift;
        // rects in the new strip with these positions already have views and are skipped below
        // instead of being added twice.
        val positionsForRemoval = mutableSetOf<Int>()
        // The edges honour clipToPadding, so with it off the padding area counts as visible.
        val rightEdge = if(clipToPadding) right else width
        val leftEdge = if(clipToPadding) left else 0
        val scrollBy: Int
        var viewport: Rect
        var visibleRect: Rect

        mScrollDebugData.clear()

        if (dx < 0) { //scroll left
           // Clamped so the window never moves left of grid x 0: dx=-50 with xViewport0=30 gives
           // scrollBy=-30.
           scrollBy = -Math.min(-dx, xViewport0)
            var childPosToRemove = childCount -1
            while (childPosToRemove >= 0) {
                val viewToRemove = getChildAt(childPosToRemove--)!!
                val adapterPos = getPosition(viewToRemove)

                // scrollBy is negative here, so left - scrollBy is the child's left after the
                // shift.
                if (viewToRemove.left -scrollBy > rightEdge) {
                    removeAndRecycleView(viewToRemove, recycler)
                } else {
                    if (viewToRemove.left < leftEdge) {
                        positionsForRemoval.add(adapterPos)
                    }
                    viewToRemove.offsetLeftAndRight(-scrollBy) //off left is negative,scroll to left so add abs
                }
            }

            // The strip between the new left edge and the old one, in grid coordinates.
            viewport = Rect(xViewport0 +scrollBy, yViewport0, xViewport0, y1)
            visibleRect = viewport
        } else { //scroll right
            // Clamped to the grid's right bound and never negative: right=1000, x1=960, dx=100
            // gives 40.
            scrollBy = Math.max(0, Math.min(dx, coordGrid.right -x1)) //because right edge can 'between' cell
            var childPosToRemove = childCount -1
            while (childPosToRemove >= 0) {
                val viewToRemove = getChildAt(childPosToRemove--)!!
                val adapterPos = getPosition(viewToRemove)
                if (viewToRemove.right -scrollBy < leftEdge) {
                    removeAndRecycleView(viewToRemove, recycler)
                } else {
                    if (viewToRemove.right > rightEdge) {
                        positionsForRemoval.add(getPosition(viewToRemove))
                    }
                    viewToRemove.offsetLeftAndRight(-scrollBy)
                }
            }

            // The strip from the old right edge to the new one.
            viewport = Rect(x1, yViewport0, x1 +scrollBy, y1)
            visibleRect = viewport
        }


        // Queried before xViewport0 moves, because the strip was built from the old edges.
        val rectsToAdd = coordGrid.getIndexedRectsIn(visibleRect)

        //move view port
        xViewport0 += scrollBy
        // Offsets use the moved origin, so the new views line up with the shifted ones.
        val dx = xViewport0 - left
        val dy = yViewport0 - top

        rectsToAdd.forEach {
            val position = it.first
            if(position in positionsForRemoval) {
                positionsForRemoval.remove(position)
            }else {
                layoutItem(recycler, it, dx , dy)
            }
        }

        // Returns the distance actually scrolled, which is less than dx at either end of the grid.
        return scrollBy
    }

    private fun getCoordLayoutParams(view: View): LayoutParams {
        return view.layoutParams as LayoutParams
    }

    private fun log(msg: String) { }

    /**
     * The 100dp size is only a starting value; layoutItem measures each child to its grid rect.
     */
    class LayoutParams(val rect: Rect = Rect()) : RecyclerView.LayoutParams(100.dp2px.toInt(), 100.dp2px.toInt())

}
