/*
 * Shows a horizontal grid of favorite thumbnails that always ends with one "add new" tile.
 * `setItems` replaces the list and appends a shared placeholder item, so the last position always
 * gets the add-new view type. Both holder kinds size themselves from `size` plus 5 dp side
 * margins, draw a rounded outline, and report clicks to the listener.
 */
package com.calravel.pma.feature.main.view.live

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.pma.feature.favorites.entity.FavoriteItem
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import com.calravel.utils.Size
import com.calravel.utils.UiUtils

class FavoriteGridAdapter(
    private val inflater: LayoutInflater,
    val station: Station,
    val radius: Float,
    private val size: Size,
    private val addNewIconRes: Int,
    private val listener: OnFavoriteItemSelectedListener
) : RecyclerView.Adapter<FavoriteGridAdapter.Holder>() {

    /**
     * Stays empty, with `itemCount` 0, until `setItems` is first called.
     */
    private val items = ArrayList<FavoriteItem>(10)
    
    fun setItems(favorites: Collection<FavoriteItem>) {
        items.clear()
        items.addAll(favorites)
        // The placeholder goes last. For example, three favorites give four items, and position 3
        // becomes the add tile.
        items.add(ITEM_ADD_NEW)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return if (viewType == VIEW_TYPE_ITEM) {
            FavoriteItemHolder(inflater, parent, radius, size, listener)
        } else {
            AddFavoriteHolder(inflater, parent, addNewIconRes, radius, size, listener)
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.update(items[position])
    }

    /**
     * The last position is the add tile. With an empty `items` list there are no positions, so
     * this is never asked.
     */
    override fun getItemViewType(position: Int) =
        if (position == itemCount - 1) VIEW_TYPE_ADD_NEW else VIEW_TYPE_ITEM

    override fun getItemCount() = items.size

    companion object {

        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_ADD_NEW = 1

        /**
         * One placeholder object is shared by all adapter instances. Its fields are never read,
         * because the add tile's `update` does nothing.
         */
        private val ITEM_ADD_NEW = FavoriteItem(null, null, Program(), null, null)
    }

    interface OnFavoriteItemSelectedListener {
        fun onAddFavoriteSelected()
        fun onFavoriteItemSelected(item: FavoriteItem?)
    }

    private class AddFavoriteHolder(
            inflater: LayoutInflater, parent: ViewGroup, addNewIconRes: Int,
            radius: Float, size: Size, listener: OnFavoriteItemSelectedListener
    ) : Holder(inflater, R.layout.thumbnail_add_new, parent), View.OnClickListener {

        private val mListener = listener

        init {
            (itemView as ViewGroup)[0].apply { this as ImageView
                setImageResource(addNewIconRes)
            }

            val margin: Int = UiUtils.dp2px(5)
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                height = size.height
                // The width includes both margins. For example, if `dp2px(5)` returns 10 and
                // `size.width` is 100, the tile is 120 wide, plus 10 px of margin on each side.
                width = size.width + margin + margin
                leftMargin = margin
                rightMargin = margin
            }

            // `setBackgroundRoundRectOutline` is an extension made available by `with(RssItem)`.
            with(RssItem) {
                itemView.setBackgroundRoundRectOutline(radius, Color.parseColor("#DCDCDC"))
            }
            itemView.setOnClickListener(this)
        }

        /**
         * The add tile's content is fixed at construction, so binding changes nothing.
         */
        override fun update(item: FavoriteItem) = Unit

        override fun onClick(v: View) = mListener.onAddFavoriteSelected()

    }

    private class FavoriteItemHolder(
        inflater: LayoutInflater,
        root: ViewGroup,
        radius: Float,
        size: Size,
        listener: OnFavoriteItemSelectedListener
    ) : Holder(inflater, R.layout.thumbnail, root), View.OnClickListener {

        private val listener: OnFavoriteItemSelectedListener
        /**
         * `requireViewById` throws if the inflated layout lacks these ids.
         */
        private val imageView: ImageView = itemView.requireViewById(android.R.id.background)
        private val textView: TextView = itemView.requireViewById(android.R.id.title)

        /**
         * Stores the last bound item so a click reports it. It stays null until the first
         * `update`, and then null is what reaches the listener.
         */
        private var favoriteItem: FavoriteItem? = null

        init {
            this.listener = listener

            val margin: Int = UiUtils.dp2px(5)
            (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                height = size.height
                width = size.width + margin + margin
                leftMargin = margin
                rightMargin = margin
            }

            itemView.setOnClickListener(this)
            with(RssItem) {
                itemView.setBackgroundRoundRectOutline(radius)
            }
        }

        override fun update(item: FavoriteItem) {
            favoriteItem = item
            // Loads `thumbUrl` into the image through the shared `ImageLoader` singleton.
            ImageLoader.getInstance().displayImage(item.thumbUrl, imageView)
        }

        override fun onClick(v: View) {
            listener.onFavoriteItemSelected(favoriteItem)
        }
    }

    /**
     * Inflates with `attachToRoot` set to false, so `RecyclerView` attaches the view itself.
     */
    abstract class Holder protected constructor(inflater: LayoutInflater, @LayoutRes layoutResId: Int,
                                                parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(layoutResId, parent, false)) {
        abstract fun update(item: FavoriteItem)
    }
}
