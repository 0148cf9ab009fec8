/*
 * A ListView adapter over a mixed list. items holds everything, shown holds what is listed now,
 * and every count, item and view lookup reads shown. Setting items resets shown to the whole list.
 * The filter reads items as its origin and, on publish, replaces shown with its results. Program
 * rows are enabled and take their id as item id. Heading rows are disabled, get id -1 and have
 * their own view type, so recycled views match their layout.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.rbm.data.Program

/**
 * The on-demand tab's list mode: Program rows and, between them, section headings (any other
 * item, shown by its toString()). The filter keeps the Programs whose title holds the text.
 */
class OnDemandListAdapter(context: Context) : BaseAdapter(), Filterable {

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so the count is zero until items is set.
     */
    private var shown: List<*> = emptyList<Any>()
    private val programFilter = object : ProgramFilter() {
        // Filters against the full list, not shown, so widening a search after narrowing it starts
        // from everything again.
        override fun getOrigin(): List<*> = items

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Filter delivers results on the UI thread, so shown changes on the thread the list
            // reads it from.
            shown = results.values as List<*>
            notifyDataSetChanged()
        }
    }

    /** Everything the list holds when no filter is applied; setting it shows all of it. */
    var items: List<*> = emptyList<Any>()
        set(value) {
            field = value
            // Drops any earlier filter result, so a new list is shown unfiltered.
            shown = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = shown.size

    override fun getItem(position: Int): Any? = shown[position]

    /**
     * A Program with id 7 gives 7L; headings and Programs without an id give -1.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as? Program)?.id?.toLong() ?: -1L

    /**
     * Must match the two values getItemViewType returns.
     */
    override fun getViewTypeCount(): Int = 2

    override fun getItemViewType(position: Int): Int = if (getItem(position) is Program) TYPE_PROGRAM else TYPE_SECTION

    override fun isEnabled(position: Int): Boolean = getItem(position) is Program

    override fun areAllItemsEnabled(): Boolean = false

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        if (item is Program) {
            // A convertView handed to this branch came from a Program row, because the view types
            // keep rows and headings apart, so it already holds item_on_demand_list.
            val view = convertView ?: inflater.inflate(R.layout.item_on_demand_list, parent, false)
            view.requireViewById<TextView>(R.id.title).text = item.title
            // The logo is requested through a square (1:1) resize uri.
            ImageLoader.getInstance().displayImage(
                Resizer.createResizerUriOrNull(item.programLogo, Size.Ratio1x1),
                view.requireViewById<ImageView>(R.id.iconImageView)
            )
            return view
        }
        // The heading layout's root must be a TextView; a null item shows as empty text.
        val view = convertView ?: inflater.inflate(R.layout.item_on_demand_section, parent, false)
        (view as TextView).text = item?.toString().orEmpty()
        return view
    }

    override fun getFilter(): Filter = programFilter

    private companion object {
        const val TYPE_PROGRAM = 0
        const val TYPE_SECTION = 1
    }
}
