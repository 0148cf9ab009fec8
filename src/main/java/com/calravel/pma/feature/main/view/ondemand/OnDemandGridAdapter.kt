/*
 * Shows a filterable grid of programs for one station. setItems keeps the full list in origs and
 * copies it into items, the list that is bound. GridFilter takes origs as its source and publishes
 * its matches back through setItemToDisplay, so filtering never loses the full list. The station
 * picks one layout for every cell: PBS on-demand stations get the 16:9 cell with its own image
 * options, and other stations get the square cell. Clicks report the program and the stored
 * station to the listener.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.androidx.core.requireViewByIdCompat
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station

class OnDemandGridAdapter(private val onProgramSelectListener: OnDemandFragment.OnProgramSelectListener) :
    RecyclerView.Adapter<OnDemandGridAdapter.Holder>(), Filterable {

    /**
     * Items currently shown, which may be a filtered subset of origs.
     */
    private val items: MutableList<Program> = ArrayList(50)
    private val origs: MutableList<Program> = ArrayList(50)
    private val gridFilter = GridFilter()
    /**
     * Null until setItems runs; isPbs treats null as not PBS.
     */
    private var selectedStation: Station? = null

    fun setItems(programs: List<Program>, selectedStation: Station) {
        this.selectedStation = selectedStation
        origs.clear()
        origs.addAll(programs)
        // Passes origs itself; setItemToDisplay copies it into the separate items list.
        setItemToDisplay(origs)
    }

    internal fun setItemToDisplay(programs: List<Program>) {
        items.clear()
        items.addAll(programs)
        // Every change refreshes the whole data set.
        notifyDataSetChanged()
    }

    /**
     * The view type is the layout resource id and is the same for all positions;
     * onCreateViewHolder maps it back to a holder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isPbs())
            R.layout.item_on_demand_pbs_cove
        else
            R.layout.item_on_demand
    }

    private fun isPbs(): Boolean {
        return selectedStation?.isPbsOnDemand()?:false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return when(viewType) {
            R.layout.item_on_demand ->      Holder.Simple(parent)
            R.layout.item_on_demand_pbs_cove -> Holder.ForPbs(parent)
            else ->                         Holder.Simple(parent)
        }

    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = getItem(position)

        // The listener is set again on each bind, so it always reports the program now bound to
        // the holder.
        holder.itemView.setOnClickListener {
            onProgramSelectListener.onProgramSelect(program, selectedStation!!)
        }

        holder.textView.text = program.title
        holder.displayImage(program.programLogo)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getFilter(): Filter {
        return gridFilter
    }

    private fun getItem(position: Int): Program {
        return items[position]
    }

    inner class GridFilter : ProgramFilter() {
        /**
         * Hands the full unfiltered list to the filter as its source.
         */
        override fun getOrigin(): MutableList<*> {
            return origs
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: Filter.FilterResults) {
            // The filter results are cast to a list of programs and replace the shown items.
            setItemToDisplay(filterResults.values as List<Program>)
        }

    }

    /**
     * With a private constructor, only the nested Simple and ForPbs can be built; both layouts
     * must contain the title and iconImageView ids.
     */
    open abstract class Holder private constructor(v: View) : RecyclerView.ViewHolder(v) {
        internal val textView = v.requireViewByIdCompat(R.id.title) as TextView
        internal val imageView = v.requireViewByIdCompat(R.id.iconImageView) as ImageView

        internal abstract fun displayImage(url: String?)

        companion object {
            // Inflated without attaching, so RecyclerView adds the view itself.
            fun ViewGroup.inflate(@LayoutRes id: Int): View = LayoutInflater.from(context).inflate(id, this, false)
        }

        class Simple(parent: ViewGroup) : Holder(parent.inflate(R.layout.item_on_demand)) {

            override fun displayImage(url: String?) {
                // Requests a 1:1 resized image with the loader's default options.
                ImageLoader.getInstance().displayImage(Resizer.createResizerUriOrNull(url, Size.Ratio1x1), imageView)
            }
        }

        class ForPbs(parent: ViewGroup) : Holder(parent.inflate(R.layout.item_on_demand_pbs_cove)) {
            init {
                textView.isSelected = true
            }

            /**
             * Copies the app's default options but shows a no-image drawable when the URL is empty
             * or loading fails.
             */
            private val displayImageOptions = DisplayImageOptions.Builder()
                .cloneFrom(App.DISPLAY_IMAGE_OPTIONS)
                .showImageForEmptyUri(R.drawable.no_image_available)
                .showImageOnFail(R.drawable.no_image_available)
                .build()

            override fun displayImage(url: String?) {
                with(ImageLoader.getInstance()) {
                    displayImage(Resizer.createResizerUriOrNull(url, Size.Ratio16x9), imageView, displayImageOptions)
                }
            }
        }
    }
}
