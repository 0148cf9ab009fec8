/*
 * Base holder for station layout rows: subclasses inflate a layout into the parent without
 * attaching it, and override the empty hooks they need.
 */
package com.calravel.pma.feature.main.view.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.rbm.data.StationLayout

abstract class Holder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun update(item: ListItem<StationLayout>) {}

    open fun onStart() {}

    open fun onStop() {}

    open fun onViewRecycled() {}

    protected constructor(layoutRes: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))

    /**
     * TAG is set before init increments the shared counter, so the first holder is Holder-0.
     */
    val TAG = "Holder-$index"

    companion object {
        internal var index = 0
    }

    init {
        index++
    }
}
