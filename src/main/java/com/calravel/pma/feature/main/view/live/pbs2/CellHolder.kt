/*
 * Holders for the schedule grid's cells. Each companion factory pairs a cell kind with its layout,
 * and realBind casts an untyped Cell to the holder's kind before calling bind. Four kinds use
 * Plain, which inflates a layout and wraps its root view in a lambda ViewBinding. Program cells
 * get ProgramHolder, with the overlay image passed in.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.calravel.R
import com.calravel.rbm.data.ElementOverlay

/** Holder of one grid cell kind [C]; the adapter binds any cell through [realBind]. */
internal abstract class CellHolder<VB : ViewBinding, C : Cell>(val binding: VB) : RecyclerView.ViewHolder(binding.root) {

    /**
     * attachToRoot is false because RecyclerView attaches item views itself; the parent only
     * supplies layout params.
     */
    constructor(parent: ViewGroup, inflate: (LayoutInflater, ViewGroup, Boolean) -> VB) :
        this(inflate(LayoutInflater.from(parent.context), parent, false))

    abstract fun bind(data: C)

    /**
     * The cast to C is erased, so a cell of the wrong kind is not caught here; each Cell must
     * reach the holder made for its kind.
     */
    @Suppress("UNCHECKED_CAST")
    fun realBind(cell: Cell) = bind(cell as C)

    /** A cell whose layout has no generated binding; [onBind] fills its views. */
    private class Plain<C : Cell>(parent: ViewGroup, @LayoutRes layout: Int, private val onBind: (View, C) -> Unit) :
        CellHolder<ViewBinding, C>(parent, { inflater, p, attach ->
            val view = inflater.inflate(layout, p, attach)
            // ViewBinding has the single method getRoot, so this lambda is a binding whose root is
            // the inflated view.
            ViewBinding { view }
        }) {
        override fun bind(data: C) = onBind(itemView, data)
    }

    companion object {
        /**
         * The delimiter and time layouts must have a TextView as their root, or the cast in the
         * bind lambda fails.
         */
        fun forDayDelimiter(parent: ViewGroup): CellHolder<*, out Cell> =
            Plain<Cell.DayDelimiter>(parent, R.layout.pbs_visual_grid_v2_item_day_delimiter) { view, cell ->
                (view as TextView).text = cell.text
            }

        fun forProgram(parent: ViewGroup, elementOverlayImage: ElementOverlay): CellHolder<*, out Cell> =
            ProgramHolder(parent, elementOverlayImage)

        /**
         * Short programs show no text; only the listing is stored, as the view's tag.
         */
        fun forShortProgram(parent: ViewGroup): CellHolder<*, out Cell> =
            Plain<Cell.ShortProgram>(parent, R.layout.pbs_visual_grid_v2_item_short_program) { view, cell ->
                view.tag = cell.listing
            }

        fun forTime(parent: ViewGroup): CellHolder<*, out Cell> =
            Plain<Cell.Time>(parent, R.layout.pbs_visual_grid_v2_item_time) { view, cell ->
                (view as TextView).text = cell.time
            }

        /**
         * Binding does nothing, since the loading layout shows the same content for every cell.
         */
        fun forLoadingIndicator(parent: ViewGroup): CellHolder<*, out Cell> =
            Plain<Cell.Loading>(parent, R.layout.pbs_visual_grid_v2_item_loading) { _, _ -> }
    }
}
