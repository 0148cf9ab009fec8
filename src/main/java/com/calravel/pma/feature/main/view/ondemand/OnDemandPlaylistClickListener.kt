/*
 * Handles taps on a program's playlist rows. Each tap records when the program was viewed, gives
 * the audio service the segment list to play, and opens the tapped segment's details. A tap on a
 * non-segment row falls back to the first segment.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.refactoring.persistence.mem.MemoryStorage

import java.util.Date

/**
 * This listener passes the program's segment list to the audio Service and opens the segment details
 */
class OnDemandPlaylistClickListener(private val program: Program,
                                    private val displayList: ArrayList<Segment>,
                                    private val playAllItemMarkerObject: String,
                                    private val metricsBundle: ProgramScreenMetricsBundle?
) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        val context = adapterView.context
        MemoryStorage.Daos.programViewDate.put(program.id, Date())
        val item = adapterView.adapter.getItem(position)
        val isSegment = item is Segment
        // The play-all row is recognised only at position 0, and only when its item is not a
        // Segment and its text equals the marker.
        val hasPlayAllItem = !isSegment && position == 0 && playAllItemMarkerObject.contentEquals(item.toString())

        // Null only when the tapped row is not a segment and displayList is empty.
        val segment = (item as? Segment) ?: displayList.firstOrNull()

        // The whole list is queued only for auto-segue programs or the play-all row; otherwise
        // null is passed.
        App.getAudioService()
            .setSegments(if (program.isAutoSegue || hasPlayAllItem) displayList else null
                , program.programLogo)
        if (segment == null) {
            Toast.makeText(context, R.string.segment_details_activity_please_reselect_the_program, Toast.LENGTH_SHORT).show()
        } else {
            // When metrics are given, the station id and name are copied into the segment's extras
            // before the details screen opens.
            metricsBundle?.let {
                segment.extras().apply {
                    stationId = it.stationId
                    stationName = it.stationName
                }

            }
            with(SegmentDetailsActivity) { SegmentDetailsActivity.Arguments().apply {
                this.segment = segment
                // The HTML template is used only when the description has non-blank text.
                useHtmlTemplate = !segment.segmentDescription.isNullOrBlank()
            }.start(context!!) }
        }
    }
}
