/*
 * Turns a station's layouts into list items and shows each one through a Holder made by its
 * ViewType. The rows can go into a RecyclerView, or populateAtopOf can inflate all of them
 * straight into a ViewGroup. The adapter keeps a list of holders that are attached to the window
 * or were built by populateAtopOf. As a LifecycleEventObserver it maps ON_PAUSE and ON_RESUME to
 * onStop and onStart on those holders, so it must be added to a Lifecycle to pass these on.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.calravel.App
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.presentation.StationLayouts
import com.calravel.pma.feature.main.presentation.UniqueIntSeqGen
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

import java.util.LinkedList

/**
 * The default layouts argument needs App.ctx() to be non-null when the adapter is built, because
 * the !! throws otherwise.
 */
class StationLayoutAdapter @JvmOverloads constructor(
        context: Context,
        station: Station,
        layouts: List<StationLayout> = App.ctx()!!.model().getLiveStationLayouts(station)) : RecyclerView.Adapter<Holder>(), LifecycleEventObserver {
    private val items: List<ListItem<StationLayout>> = StationLayouts.createItems(station, layouts, UniqueIntSeqGen(ViewType.values().size))
    private val holderContext = HolderContext(station)
    /**
     * Holders are added when attached and removed when detached, so lifecycle events reach only
     * rows that are on screen.
     */
    private val attachedHolders: MutableList<Holder> = LinkedList()
    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The viewType made by createItems packs an index into ViewType.values(), and unpackType
        // recovers that index to choose the holder factory.
        val unpackType = ListItem.unpackType(viewType)
        return ViewType.values()[unpackType].createHolder(parent, holderContext)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.update(getItem(position))
    }

    private fun getLogStr(item: ListItem<StationLayout>): String {
        return "item(" + ViewType.values()[item.type] + "@" + item.viewType + ", \"" + item.value.headerTitle + "\")"
    }

    override fun onViewRecycled(holder: Holder) {
        holder.onViewRecycled()
    }

    override fun onViewAttachedToWindow(holder: Holder) {
        holder.onStart()
        attachedHolders.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        holder.onStop()
        attachedHolders.remove(holder)
    }

    /**
     * Pausing stops holders but leaves them in the list, so the next resume restarts the same set.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === Lifecycle.Event.ON_PAUSE) {
            for (holder in attachedHolders) {
                holder.onStop()
            }
        } else if (event === Lifecycle.Event.ON_RESUME) {
            for (holder in attachedHolders) {
                holder.onStart()
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {}
    /**
     * After this, lifecycle events stop reaching the holders made so far.
     */
    fun clearListOfAttachedHolders() {
        attachedHolders.clear()
    }

    /**
     * Inserting from last to first at index 0 keeps adapter order ahead of existing children: with
     * child X and views A, B, inserting B gives B, X, then A gives A, B, X.
     */
    fun populateAtopOf(root: ViewGroup, tag: Any?) {
        val views = createViews(root)
        views.listIterator(views.size).let {
            while (it.hasPrevious()) {
                val view = it.previous()
                view.tag = tag
                root.addView(view, 0)
            }
        }
    }

    /**
     * createViewHolder and bindViewHolder are the public Adapter entry points that call
     * onCreateViewHolder and onBindViewHolder. No RecyclerView attach callback fires here, so each
     * holder is put in attachedHolders by hand. These holders get onStart only from lifecycle
     * events.
     */
    private fun createViews(parent: ViewGroup): List<View> {
        val result: MutableList<View> = mutableListOf()
        val viewCount = itemCount
        for (position in 0 until viewCount) {
            val holder = createViewHolder(parent, getItemViewType(position))
            attachedHolders.add(holder)
            bindViewHolder(holder, position)
            val view = holder.itemView
            result.add(view)
        }
        return result
    }

    private fun getItem(position: Int): ListItem<StationLayout> {
        return items[position]
    }

    companion object {
        private const val TAG = "StationLayoutAdapter"
    }
}
