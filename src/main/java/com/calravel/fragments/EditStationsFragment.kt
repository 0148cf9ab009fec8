/*
 * Edits the listener's station list: changes go through EditStationsViewModel, and
 * DragAndDropAdapter shows the stations and keeps the selection. A tap toggles a row's selection
 * in the adapter, and the delete item passes the selected positions to the view model. The add
 * item opens AddStationActivity, whose result adds a station on return. The adapter's handle
 * starts a drag through the ItemTouchHelper, and each move is applied to the view model first,
 * then shown by the adapter.
 */
package com.calravel.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.calravel.R
import com.calravel.activity.AddStationActivity
import com.calravel.app.BaseFragment
import com.calravel.component.DragAndDropAdapter

/**
 * The menu's edit-stations screen: the listener's stations in order, moved by their drag handle,
 * selected by a tap and deleted from the menu, and more added through [AddStationActivity]. The
 * group's own stations can be neither moved nor deleted.
 */
class EditStationsFragment : BaseFragment(R.layout.fragment_edit_stations) {

    private lateinit var vm: EditStationsViewModel
    private lateinit var adapter: DragAndDropAdapter
    private lateinit var touchHelper: ItemTouchHelper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.menu_edit_stations_title)
        // Scoped to this fragment, so the edited list survives a configuration change for as long
        // as the fragment does.
        vm = ViewModelProvider(this)[EditStationsViewModel::class.java]
        // Built before the adapter, whose drag-handle callback calls startDrag on it. The two
        // lambdas read adapter and touchHelper only when invoked, after both are set.
        touchHelper = ItemTouchHelper(MoveCallback())
        adapter = DragAndDropAdapter(
            requireContext(),
            vm,
            { position -> adapter.toggleSelection(position) },
            { holder -> touchHelper.startDrag(holder) }
        )
        // The layout's root is the list itself; any other root type throws ClassCastException.
        val list = view as RecyclerView
        list.adapter = adapter
        touchHelper.attachToRecyclerView(list)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so only this screen's items remain, whatever the host added.
        menu.clear()
        inflater.inflate(R.menu.edit_stations_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add_station -> {
                @Suppress("DEPRECATION")
                startActivityForResult(AddStationActivity.getIntent(requireContext()), REQUEST_ADD_STATION)
            }
            R.id.menu_delete_stations -> {
                // A copy of the positions is taken before the adapter's selection is removed.
                vm.deleteStations(HashSet(adapter.selectedPositions))
                adapter.removeSelection()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // True marks the item as handled; unknown items go to the superclass.
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, another request code or a missing Intent changes nothing. So does a
        // result without a selected station.
        if (requestCode == REQUEST_ADD_STATION && resultCode == Activity.RESULT_OK && data != null) {
            AddStationActivity.getSelectedStation(data)?.let {
                vm.addStation(it)
                // The whole list is rebound because the new station's position is not known here.
                adapter.notifyDataSetChanged()
            }
        }
    }

    /** Moves rows by their handle only (no long press), and only among the editable stations. */
    private inner class MoveCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /**
         * Disabled so only startDrag from the handle begins a drag.
         */
        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val fromPosition = from.bindingAdapterPosition
            val toPosition = to.bindingAdapterPosition
            // Only the target is checked: a row cannot be moved onto a position held by a station
            // the view model reports as not editable.
            if (!vm.isEditable(adapter.getItemId(toPosition))) return false
            // The view model changes before the adapter is told, so rebound rows read the new
            // order.
            vm.moveStation(fromPosition, toPosition)
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * The swipe directions are 0, so no swipe reaches this.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit
    }

    private companion object {
        /**
         * Matches the add-station launch to its result in onActivityResult.
         */
        const val REQUEST_ADD_STATION = 1
    }
}
