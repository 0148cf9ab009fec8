/*
 * Renders a list that mixes Segment objects with arbitrary other items into one two-line row
 * layout. getView reuses a recycled row or inflates a new one, then gets that row's Holder. A
 * Segment fills the title and description through bindData; any other item shows its toString as
 * the title and hides the description. Holder.from stores the Holder in the row's tag, so each row
 * view looks up its TextViews only once.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.common.ktx.android.setVisibility
import com.calravel.rbm.data.Segment
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * The list must not be null. Resource id 0 is passed because getView inflates its own layout.
 */
class ProgramSegmentAdapter(context: Context, elements: List<Any?>?) :
    ArrayAdapter<Any?>(context, 0, elements!!) {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(
            R.layout.main_item_ondemand_program_segment, parent, false
        )
        val holder = Holder.from(view)
        when (val item = getItem(position)) {
            is Segment -> {
                bindData(holder, item)
                // A recycled row may have hidden the description for a non-Segment item, so it is
                // shown again here.
                holder.descriptionView.setVisibility(true)
            }
            else -> {
                // A null item renders as an empty title.
                holder.titleView.text = item?.toString() ?: ""
                holder.descriptionView.setDisplaying(false)
            }
        }
        return view
    }

    class Holder private constructor(v: View) {
        val titleView = v.findViewById<TextView>(R.id.segment_title)!!
        val descriptionView = v.findViewById<TextView>(R.id.segment_description)!!

        companion object {
            fun from(v: View): Holder {
                // An untagged view has just been inflated, so its new Holder is attached as the
                // tag for later reuse.
                return if (v.tag == null) {
                    Holder(v).also { v.tag = it }
                } else {
                    v.tag as Holder
                }
            }
        }
    }

    companion object {
        @JvmField
        val DATE_FORMAT: DateFormat =
            SimpleDateFormat("MMMM d, yyyy")

        fun bindData(h: Holder, segment: Segment) {
            h.titleView.text = HtmlCompat.fromHtml(segment.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val timeString = DATE_FORMAT.format(segment.airDate)
            val length = segment.originalLength
            // Without a length, only the date is shown. With a length of 125, the text reads "2
            // min. 5 sec., " followed by the formatted air date.
            val formattedDesc = if (length == null) {
                String.format("%s", timeString)
            } else {
                String.format(
                    "%d min. %d sec., %s",
                    length / 60,
                    length % 60,
                    timeString
                )
            }
            h.descriptionView.text = formattedDesc
        }
    }
}
