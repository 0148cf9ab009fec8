/*
 * Adapts a list of child stations for the station picker popup. Each row is drawn either as a text
 * title or as the station's logo, and the row whose id equals selectedId is highlighted. Rows come
 * from the inherited list. Observer registration does nothing, so change notifications are never
 * delivered, and the data is treated as fixed for the life of the adapter.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.rbm.data.Station
import com.calravel.utils.UrlUtils
import java.util.Locale

internal class NestedStationPickerAdapter(
    private val context: Context,
    private val selectedId: Long,
    children: List<Station>
) : StreamPickerAdapter(children, false), ListAdapter {

    private val mInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val highlightColor: Int = context.getColorCompat(R.color.stream_popup_current_item_highlight)

    override fun getItem(position: Int): Station {
        return get(position)
    }

    /**
     * Station ids are widened to Long so they can be compared with selectedId and serve as the
     * stable ids that hasStableIds reports.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: mInflater.inflate(R.layout.stream_picker_popup_view, parent, false)
        val text = view.requireViewById<TextView>(R.id.textView)
        val image = view.requireViewById<ImageView>(R.id.image)

        view.tag = position

        // Used for screen-reader navigation
        view.contentDescription = getItem(position).name

        // For example, with selectedId 5, the row for station id 5 gets black text or the
        // highlight background, and every other row gets red text or a transparent background.
        val currentStreamSelected = selectedId == getItemId(position)
        val pageTitle = getPageTitle(position)
        // A blank or whitespace-only title counts as missing and falls through to the logo branch.
        if (pageTitle != null && pageTitle.trim().isNotEmpty()) {
            // draw text
            text.text = pageTitle
            text.visibility = View.VISIBLE
            text.setTextColor(
                context.getColorCompat(
                    if (currentStreamSelected) R.color.black else R.color.red
                )
            )
            // INVISIBLE rather than GONE keeps the unused view's space, so text rows and image
            // rows take the same layout.
            image.visibility = View.INVISIBLE
        } else {
            text.visibility = View.INVISIBLE
            // draw image
            val url = getItem(position).channelLogo
            if (url != null) {
                // The image name from the logo URL, lowercased, is tried first as a bundled
                // drawable; getIdentifier returns 0 when none exists, and only then is the URL
                // loaded through Universal Image Loader.
                val resource = UrlUtils.getImageName(url).lowercase(Locale.ROOT)
                val resId = context.resources.getIdentifier(
                    resource,
                    "drawable",
                    context.packageName
                )
                if (resId == 0) ImageLoader.getInstance()
                    .displayImage(url, image) else image.setImageResource(resId)
            }
            image.setBackgroundColor(if (currentStreamSelected) highlightColor else Color.TRANSPARENT)
            image.visibility = View.VISIBLE
        }
        return view
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {}
    override fun unregisterDataSetObserver(observer: DataSetObserver) {}
    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun hasStableIds(): Boolean {
        return true
    }
}
