/*
 * Lets the user manage one station's favorite programs. onViewCreated resolves the station and its
 * FavoriteManger, wires the enabled switch and the add button, and attaches the adapter, and
 * onResume then fills the list from the manager. The inner Adapter shares that manager with the
 * fragment: each row's remove button deletes through it and reloads the list. Every assignment to
 * items also shows or hides the empty-state view.
 */
package com.calravel.pma.feature.favorites.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.TextView
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.pma.feature.favorites.entity.FavoriteItem
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.rbm.data.Station

/**
 * A station's favorites: whether the live tab shows them, the list with a remove button per
 * program, and the way to add more. Without a station argument it is the live tab's station.
 */
class FavoriteSettingFragment : BaseFragment(R.layout.fragment_favorite_setting) {

    private lateinit var station: Station
    private lateinit var favorites: FavoriteManger
    private val adapter = Adapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both a missing bundle and a missing key give -1.
        val stationId = arguments?.getInt(ARG_STATION_ID, -1) ?: -1
        // Takes the first non-null of the argument's station, the live tab's selected station and
        // the primary station; e.g. when getStation returns null for the id, the live selection is
        // used.
        station = model.getStation(stationId) ?: model.liveSelectedStation ?: model.primaryStation
        favorites = model.getFavoriteManger(station)
        actionBar?.setTitle(R.string.favorites_holder_title)
        view.requireViewById<CompoundButton>(R.id.favorites_enabled).apply {
            // The listener is attached after this line, so setting the stored state here does not
            // call setEnabled back.
            isChecked = favorites.isEnabled()
            setOnCheckedChangeListener { _, checked -> favorites.setEnabled(checked) }
        }
        view.requireViewById<Button>(R.id.add).setOnClickListener {
            FavoriteSelectActivity.start(requireContext(), station)
        }
        view.requireViewById<ListView>(R.id.list).adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Favorites picked in FavoriteSelectActivity show when this screen is back.
        adapter.items = favorites.favorites
    }

    private inner class Adapter : BaseAdapter() {
        var items: List<FavoriteItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
                // view is the fragment's root view and is null once that view is destroyed; the
                // empty-state toggle is then skipped.
                view?.requireViewById<View>(R.id.empty)?.visibility = if (value.isEmpty()) View.VISIBLE else View.GONE
            }

        override fun getCount() = items.size

        override fun getItem(position: Int) = items[position]

        override fun getItemId(position: Int) = items[position].program.id.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row still holds its old item's texts and listener, so each of them is set
            // again for the current item.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false)
            val item = items[position]
            view.requireViewById<TextView>(R.id.title).text = item.program.title
            view.requireViewById<TextView>(R.id.subtitle).text = item.sourceStationName
            view.requireViewById<Button>(R.id.remove).setOnClickListener {
                favorites.remove(item.program.id)
                // Reloads from the manager so the list matches what the manager stores after the
                // removal.
                this.items = favorites.favorites
            }
            return view
        }
    }

    companion object {
        private const val ARG_STATION_ID = "stationId"

        @JvmStatic
        fun newInstance(stationId: Int) = FavoriteSettingFragment().apply {
            arguments = Bundle().apply { putInt(ARG_STATION_ID, stationId) }
        }
    }
}
