/*
 * Pages segments into search rows. Each bind sets the HTML-decoded title, a subtitle of program
 * title and formatted air date, and a square image loaded by ImageLoader. A click passes the row's
 * segment to onItemClickListener. DIFF matches rows by id, so a new page list updates only rows
 * that changed.
 */
package com.calravel.pma.feature.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter
import com.calravel.rbm.data.Segment

/**
 * Rows of found segments: image, title, and program with air date.
 */
class SearchResultAdapter : PagedListAdapter<Segment, SearchResultAdapter.Holder>(DIFF) {

    /**
     * A fun interface, so a Kotlin lambda can be set as the listener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(segment: Segment)
    }

    /**
     * While null, taps on rows do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null item, as for a placeholder, returns without binding.
        val segment = getItem(position) ?: return
        holder.title.text = HtmlCompat.fromHtml(segment.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // Missing parts are dropped: program "News" with no air date gives "News", and neither
        // part gives an empty subtitle.
        holder.subtitle.text = listOfNotNull(
            segment.program?.title,
            segment.airDate?.let { ProgramSegmentAdapter.DATE_FORMAT.format(it) }
        ).joinToString(" · ")
        ImageLoader.getInstance().displayImage(
            Resizer.createResizerUriOrNull(segment.imageUrl ?: segment.program?.programLogo, Size.Ratio1x1),
            holder.image
        )
        // The listener is read at click time, so one set after binding still gets the click.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(segment) }
    }

    /**
     * requireViewById throws at creation if the row layout lacks one of these ids.
     */
    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val image: ImageView = v.requireViewById(R.id.iconImageView)
        val title: TextView = v.requireViewById(R.id.title)
        val subtitle: TextView = v.requireViewById(R.id.subtitle)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Segment>() {
            // Same id means the same row, even if its fields changed.
            override fun areItemsTheSame(oldItem: Segment, newItem: Segment) = oldItem.id == newItem.id

            // Contents are compared with Segment's equals; when they differ, the row is bound
            // again.
            override fun areContentsTheSame(oldItem: Segment, newItem: Segment) = oldItem == newItem
        }
    }
}
