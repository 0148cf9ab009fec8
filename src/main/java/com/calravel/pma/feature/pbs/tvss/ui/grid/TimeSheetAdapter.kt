package com.calravel.pma.feature.pbs.tvss.ui.grid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calravel.R
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing

/** The start-time column of the day list: one row per listing, as tall as its program row. */
internal class TimeSheetAdapter(private val parent: ViewGroup, private val listings: List<Listing>) {
    private val inflater = LayoutInflater.from(parent.context)

    val count: Int get() = listings.size

    fun getView(position: Int): View {
        // The cast requires the layout's root to be a TextView.
        val view = inflater.inflate(R.layout.pbs_grid_item_time, parent, false) as TextView
        // Shows no text when setDay hasn't run. The time is formatted in the listing's zone, e.g.
        // 7:30 PM.
        view.text = listings[position].dateTime?.toString("h:mm a")
        return view
    }
}
