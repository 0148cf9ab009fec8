/*
 * Connects a PagedTabsView of first-level stations to station selection, including a popup for
 * stations with several child streams. Selecting a tab reports its first-level station. Tapping a
 * tab whose station has two or more children opens a dialog listing them instead, and choosing one
 * selects that tab and reports the child. Every selection goes through performSelectStation, which
 * notifies the listener, remembers the id for highlighting in the next popup and stores it in
 * SelectedChannelIdRepo. Selections made while listener is null are only stored.
 */
package com.calravel.pma.feature.main.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.commons.extension.androidx.core.getColorCompat
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.rbm.data.Station
import dagger.hilt.android.EntryPointAccessors

internal class NestedStationPickerController(
    private val stationIndicator: PagedTabsView,
    private val stationGroup: StationGroup,
    initialStationIndex: Int
) : PagedTabsView.OnTabClickListener, PagedTabsView.OnTabSelectListener {

    interface InjectionEntryPoint {
        fun injectChannelSelectionState(): SelectedChannelIdRepo
    }

    interface OnStationSelectListener {
        fun onStationSelect(station: Station)
    }

    private val context: Context = stationIndicator.context
    private val selectedChannelIdRepo: SelectedChannelIdRepo
    private var selectedId = 0
    var listener: OnStationSelectListener? = null

    init {
        // The repository is looked up through a Hilt entry point on the application context, not
        // received as a constructor parameter.
        selectedChannelIdRepo = EntryPointAccessors.fromApplication(context, InjectionEntryPoint::class.java).injectChannelSelectionState()
        // The initial index addresses the whole group; it is mapped to its first-level parent and
        // then to that parent's tab position, and indexOf gives -1 if the parent is not among the
        // first-level stations.
        val station = stationGroup.searchParent(stationGroup.get(initialStationIndex))
        stationIndicator.selectedTabIndex =
            stationGroup.firstLevelStations.indexOf(station)
        stationIndicator.onTabClickListener = this
        stationIndicator.onTabSelectListener = this
    }

    override fun onTabClick(position: Int): Boolean {
        val station = stationGroup.firstLevelStations[position]
        val children = stationGroup.getChildStationsFor(station)
        // With zero or one child there is nothing to choose, so the click is not consumed here;
        // otherwise the popup opens and true is returned.
        if (children.size <= 1) return false
        showChildrenPicker(position, children)
        return true
    }

    override fun onTabSelect(position: Int) {
        val station = stationGroup.firstLevelStations[position]
        performSelectStation(station)
    }

    private fun showChildrenPicker(tabPosition: Int, children: List<Station>) {
        val context = stationIndicator.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        root.addView(
            createTitle(context),
            ViewGroup.LayoutParams.MATCH_PARENT,
            Ui.dp2px(context, 72f).toInt()
        )
        root.addView(
            createDivider(context),
            ViewGroup.LayoutParams.MATCH_PARENT,
            Ui.dp2px(context, 1f).toInt()
        )
        val listView = createListView(context)
        root.addView(
            listView,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // selectedId is 0 until the first selection; after that it highlights the station last
        // chosen through performSelectStation.
        val adapter = NestedStationPickerAdapter(context, selectedId.toLong(), children)
        listView.adapter = adapter

        // dialog
        val dialog = AlertDialog.Builder(context)
            .setView(root)
            .create()
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val station = adapter.getItem(position)
            // The tab is switched to the one that opened the popup and redrawn, while the station
            // reported is the chosen child, not that tab's first-level station.
            stationIndicator.selectedTabIndex = tabPosition
            stationIndicator.notifyDataSetChanged()
            performSelectStation(station)
            dialog.dismiss()
        }
        dialog.show()

        // The dialog window is sized after show(); its width comes from a dimension resource and
        // its height wraps the content.
        dialog.window!!.setLayout(
            context.resources.getDimensionPixelOffset(R.dimen.stream_popup_width),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    fun performSelectStation(station: Station) {
        listener?.onStationSelect(station)
        // The listener is notified before selectedId changes, so during the callback selectedId
        // still holds the previous station's id.
        selectedId = station.id
        selectedChannelIdRepo.setSelectedChannelId(selectedId)
    }

    private fun createTitle(context: Context): TextView {
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        title.setText(R.string.select_a_stream)
        title.setBackgroundColor(context.getColorCompat(R.color.stream_popup_title_bg_mask))
        title.setTextColor(context.getColorCompat(R.color.stream_popup_title_text))
        title.gravity = Gravity.CENTER
        return title
    }

    private fun createDivider(context: Context): View {
        val divider = View(context)
        divider.setBackgroundColor(context.getColorCompat(R.color.stream_popup_title_divider))
        return divider
    }

    private fun createListView(context: Context): ListView {
        val list = ListView(context)

        // background
        list.setBackgroundColor(context.getColorCompat(R.color.stream_popup_background))

        // divider
        list.divider = ColorDrawable(context.getColorCompat(R.color.stream_popup_item_divider))
        list.dividerHeight = Ui.dp2px(context, 1f).toInt()
        return list
    }
}
