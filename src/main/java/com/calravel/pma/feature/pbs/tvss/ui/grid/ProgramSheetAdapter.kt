package com.calravel.pma.feature.pbs.tvss.ui.grid

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calravel.R
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ScheduleAlarmView

import org.joda.time.DateTime

/**
 * The program column of the day list: one row per listing with its title, episode and reminder
 * button; a tap opens the program page. Rows are striped even/odd and all have the same height, so
 * offsets are row counts.
 */
internal class ProgramSheetAdapter(
    private val parent: ViewGroup,
    private val scheduleCallSign: String,
    pbsChannelId: String,
    private val listings: List<Listing>,
    private val stationId: Int
) {
    private val inflater = LayoutInflater.from(parent.context)
    /**
     * Every row has this height, so a pixel offset is the row index times rowHeight.
     */
    private val rowHeight = parent.resources.getDimensionPixelSize(R.dimen.pbs_grid_row_height)
    private val evenColor = parent.resources.getColor(R.color.pbs_grid_even_list_item)
    private val oddColor = parent.resources.getColor(R.color.pbs_grid_odd_list_item)

    val count: Int get() = listings.size

    /**
     * Inflates a new row on every call; no view is reused.
     */
    fun getView(position: Int): View {
        val listing = listings[position]
        val view = inflater.inflate(R.layout.pbs_grid_item_program, parent, false)
        view.requireViewByIdCompat<TextView>(R.id.title).text = listing.title
        view.requireViewByIdCompat<TextView>(R.id.subtitle).text = listing.episode_title
        view.requireViewByIdCompat<ScheduleAlarmView>(R.id.item_alarm).setListing(listing)
        // Striped by position: row 0 takes the even color, row 1 the odd one.
        view.setBackgroundColor(if (position % 2 == 0) evenColor else oddColor)
        // The listing is captured per row, so a tap opens that row's program.
        view.setOnClickListener { TvProgramActivity.start(it.context, listing, scheduleCallSign, stationId) }
        return view
    }

    /** The listing on air now, or the first one when none is. */
    val currentProgramIndex: Int
        get() = listings.indexOfFirst { it.checkTime(DateTime.now()) }.coerceAtLeast(0)

    val currentProgramOffset: Int
        get() = currentProgramIndex * rowHeight

    /** Offset of the first listing starting at 19:00 or later, or of the last one. */
    val primetimeOffset: Int
        get() = listings.indexOfFirst { it.startTimeMinutes >= PRIMETIME_MINUTES }
            .let { if (it < 0) listings.lastIndex else it } * rowHeight

    companion object {
        /**
         * 19:00 in minutes from midnight (1140), compared with getStartTimeMinutes().
         */
        private const val PRIMETIME_MINUTES = 19 * 60
    }
}
