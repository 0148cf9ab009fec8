/*
 * Shows one station's on-demand programs as either a grid or a list with a tappable letter index,
 * plus station tabs, sort and mode menu items and a search box. Tab selection in pickerAdapter
 * drives vm.selectStation, and the view model's LiveData streams (programs, grid mode, navigation,
 * progress, error) feed back into the two adapters and into view visibility. selectedStation is
 * shared state: onTabSelect writes it, and grid filling, grid column sizing and list clicks read
 * it. onViewCreated installs both adapters before it registers the observers, because the
 * gridAdapter and listAdapter getters cast whatever adapter is currently set.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.extension.android.content.start
import com.calravel.commons.extension.androidx.appcompat.setAllTextsColor
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.commons.lang.MathUtils
import com.calravel.databinding.LayoutOnDemandBinding
import com.calravel.exception.ExceptionHandler
import com.calravel.pma.feature.main.interactor.OnDemandFragmentModel
import com.calravel.pma.feature.main.presenter.OnDemandFragmentViewModel
import com.calravel.pma.feature.main.view.PagedTabsView
import com.calravel.pma.feature.main.view.StreamPickerAdapter
import com.calravel.pma.feature.main.view.getSelectedStation
import com.calravel.pma.feature.main.view.setAnyAvailable
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station

class OnDemandFragment : BaseFragment(R.layout.layout_on_demand) {

    private val vm: OnDemandFragmentViewModel by viewModels()

    private val vb: LayoutOnDemandBinding by viewBinding(LayoutOnDemandBinding::bind)

    private var menuItemMode: MenuItem? = null
    private var menuItemSort: MenuItem? = null

    private lateinit var onProgramSelectListener: OnProgramSelectListener
    /**
     * Holds the station tabs; its selectedIndex of -1 means no station is chosen, which initTabs
     * replaces with 0.
     */
    private val pickerAdapter: StreamPickerAdapter = StreamPickerAdapter.getOnDemandInstance()
    /**
     * Written only by onTabSelect; while it is null, grid items and grid sizing are skipped.
     */
    private var selectedStation: Station? = null
    /**
     * Starts at -1 so that the first sort choice always reaches the view model.
     */
    private var lastSelectedSortMethodIndex = -1

    /**
     * Casts on every access, so it is valid only after onViewCreated has set the adapter.
     */
    private val gridAdapter: OnDemandGridAdapter get() = vb.newsGrid.adapter as OnDemandGridAdapter

    private val listAdapter: OnDemandListAdapter get() = vb.list.adapter as OnDemandListAdapter

    /**
     * Declared as a fun interface so that onAttach can wrap the fragment's own onProgramSelect
     * method reference.
     */
    fun interface OnProgramSelectListener {
        fun onProgramSelect(program: Program, sourceStation: Station)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Selections go to the host when it listens for them, otherwise they are handled here
        onProgramSelectListener =
            (context as? OnProgramSelectListener) ?: OnProgramSelectListener(::onProgramSelect)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tabs must be set up first, because the final onTabSelect call reads
        // pickerAdapter.selectedIndex.
        initTabs(arguments)
        populateAlphabet(vb.sideIndex)

        vb.newsGrid.adapter = OnDemandGridAdapter(onProgramSelectListener)

        vb.list.adapter = OnDemandListAdapter(view.context)
        // Only Program items start a selection; any other item type the list adapter holds is
        // ignored on click.
        vb.list.setOnItemClickListener { parent, _, position, _ ->
            when (val it = parent.adapter.getItem(position)) {
                is Program -> onProgramSelectListener.onProgramSelect(it, selectedStation!!)
            }
        }
        vb.sideIndex.setOnTouchListener(::onTouchAlphabetPanel)
        vb.indicator.onTabSelectListener = object : PagedTabsView.OnTabSelectListener {
            override fun onTabSelect(position: Int) = this@OnDemandFragment.onTabSelect(position)
        }

        // Errors are handed to ExceptionHandler only while the fragment is attached to an
        // activity.
        vm.error().observe(viewLifecycleOwner) {
            if (activity != null && it != null) {
                ExceptionHandler.handle(activity!!, it)
            }
        }

        vm.gridMode().observe(viewLifecycleOwner) {
            toggleGrid(it)
            updateMenuIcon(it)
        }

        vm.navigation().observe(viewLifecycleOwner) {
            menuItemSort?.setVisible(it)
        }

        // toggleGrid runs again so the layout matches the current mode when data arrives; the list
        // receives the view model's alphabet-decorated version of the same programs.
        vm.programs().observe(viewLifecycleOwner) { list ->
            toggleGrid(vm.isGrid)
            selectedStation?.let { station ->
                gridAdapter.setItems(list, station)
            }
            listAdapter.items = vm.decorateWithAlphabet(list)
        }

        vm.progress().observe(viewLifecycleOwner) {
            vb.progressBar.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Starts the first load by selecting the station at the tab index that initTabs settled
        // on.
        onTabSelect(pickerAdapter.selectedIndex)
    }

    private fun initTabs(arguments: Bundle?) {
        // Fills the picker from the app model's stations, seeded with the live screen's selected
        // index.
        setAnyAvailable(
            pickerAdapter,
            App.ctx().model().stations,
            App.ctx().model().liveSelectedStationIndex
        )
        vb.indicator.setVisibility(if (pickerAdapter.count > 1) View.VISIBLE else View.GONE)

        // A stationId argument overrides the selection only when the picker knows that id; an
        // unknown id leaves the earlier selection in place.
        arguments?.let {
            val stationId = it.getInt("stationId", -1)
            if (stationId != -1) {
                val stationIndex = pickerAdapter.getStationIndexById(stationId)
                if (stationIndex != -1) {
                    pickerAdapter.selectedIndex = stationIndex
                }
            }
        }

        // With two stations, no live selection and no argument, selectedIndex stays -1 until the
        // check below sets it to 0.
        if (pickerAdapter.count == 1) {
            pickerAdapter.selectedIndex = 0
        }

        if (pickerAdapter.selectedIndex == -1) {
            pickerAdapter.selectedIndex = 0
        }

        // The index is set before the adapter is attached, so the indicator opens on the chosen
        // tab.
        vb.indicator.selectedTabIndex = pickerAdapter.selectedIndex
        vb.indicator.setDataAdapter(pickerAdapter, vb.pageIndicator)
    }

    /**
     * Adds one bold gray TextView per ALPHABET entry, in order; displayListItem relies on these
     * entries sharing the panel height evenly.
     */
    private fun populateAlphabet(sideIndex: LinearLayout) {
        val inflater = sideIndex.context
        for (letter in OnDemandFragmentViewModel.ALPHABET) {
            val tv = TextView(inflater)
            tv.text = letter
            tv.gravity = Gravity.CENTER
            tv.textSize = 10f
            tv.setTypeface(null, Typeface.BOLD)
            tv.setTextColor(sideIndex.resources.getColor(R.color.gray))
            sideIndex.addView(tv)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_on_demand_title)
            actionBar.setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * A new orientation changes the width, so the tab indicator and the grid column count are
     * recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        vb.indicator.notifyDataSetChanged()
        setupGridView(selectedStation)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing the menu first keeps items from being duplicated when the menu is inflated
        // again.
        menu.clear()
        inflater.inflate(R.menu.ondemand_menu, menu)
        menuItemMode = menu.findItem(R.id.menu_mode)
        menuItemSort = menu.findItem(R.id.menu_sort)
        // The gridMode observer can fire before menuItemMode exists, so the icon is applied again
        // here.
        updateMenuIcon(vm.isGrid)

        val searchActionView = menu.findItem(R.id.action_search).actionView as SearchView
        searchActionView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Each keystroke filters both adapters; returning false on submit leaves submit
            // handling to SearchView.
            override fun onQueryTextChange(newText: String): Boolean {
                filterContent(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
        searchActionView.setAllTextsColor(R.color.actionbar_icons)
    }

    /**
     * Both adapters are filtered so the filter still holds after switching between grid and list.
     */
    internal fun filterContent(newText: String) {
        gridAdapter.filter.filter(newText)
        listAdapter.filter.filter(newText)
    }

    private fun onNavigationItemSelected(sortMethodIndex: Int): Boolean {
        // Choosing the sort already in effect returns without asking the view model to reload.
        if (lastSelectedSortMethodIndex == sortMethodIndex) {
            return true
        }

        lastSelectedSortMethodIndex = sortMethodIndex
        vm.selectSortMethod(sortMethodIndex)
        return true
    }

    private fun onTabSelect(position: Int) {
        // If no station resolves for the tab, only a warning is logged and selectedStation keeps
        // its previous value.
        getSelectedStation(pickerAdapter, position)?.also {
            selectedStation = it
            vm.selectStation(it)
        } ?: run {
            Log.w(TAG, "Can't select station for on-demand")
        }
    }

    private fun updateMenuIcon(mode: Boolean) {
        menuItemMode?.let {
            // Grid mode shows the headline icon and list mode shows the module icon.
            val icon = if (mode) {
                requireContext().getDrawable(R.drawable.ic_view_headline_24)
            } else {
                requireContext().getDrawable(R.drawable.ic_view_module_24)
            }
            // mutate() keeps the color filter from tinting other users of the same drawable.
            icon!!.mutate()
            icon.setColorFilter(
                resources.getColor(R.color.actionbar_icons),
                PorterDuff.Mode.MULTIPLY
            )
            it.icon = icon
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_popular -> onNavigationItemSelected(OnDemandFragmentModel.SortMethod.POPULAR.ordinal)

            R.id.menu_recent -> onNavigationItemSelected(OnDemandFragmentModel.SortMethod.RECENT.ordinal)

            R.id.menu_all -> onNavigationItemSelected(OnDemandFragmentModel.SortMethod.ALL.ordinal)

            R.id.menu_mode -> vm.toggleGridMode()
        }
        // The result always comes from super, whichever item was handled.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each touch event's y position scrolls the list; returning false leaves the event unconsumed.
     */
    private fun onTouchAlphabetPanel(v: View, event: MotionEvent): Boolean {
        displayListItem(event.y)
        return false
    }

    private fun toggleGrid(mode: Boolean) {
        if (mode) {
            vb.listContainer.visibility = View.GONE
            vb.sideIndex.setDisplaying(false)
            vb.newsGrid.visibility = View.VISIBLE
            setupGridView(selectedStation)
        } else {
            vb.newsGrid.visibility = View.GONE
            vb.listContainer.visibility = View.VISIBLE
            // The letter panel is shown only in list mode while the sort method is ALL.
            vb.sideIndex.setDisplaying(vm.sortMethod == OnDemandFragmentModel.SortMethod.ALL)
        }
    }

    private fun onProgramSelect(program: Program, sourceStation: Station) {
        if (program.isShow) {
            // A show without a showId is logged and not opened.
            val showId = program.showId ?: run {
                Log.w(TAG, "No showId provided")
                return
            }
            ShowActivity.starter(showId, program.title, ShowActivity.MetricsBundle.from(sourceStation))
                .start(requireActivity())
        } else {
            ProgramDetailsActivity.start(requireActivity(), program, ProgramScreenMetricsBundle.from(sourceStation))
        }
    }

    private fun setupGridView(station: Station?) {
        if (station == null) {
            return
        }

        // PBS on-demand stations use the box width plus padding on both sides; other stations use
        // a single square size.
        val boxSize = if (station.isPbsOnDemand()) {
            resources.getDimension(R.dimen.ondemand_pbs_box_width) +
                    2 * resources.getDimension(R.dimen.ondemand_pbs_padding)
        } else {
            resources.getDimension(R.dimen.ondemand_box_size)
        }

        // Posting waits for layout so width is measured; for example, width 1080 with box 300
        // gives 3.6, which becomes 3 columns, and width 0 is raised to 1.
        vb.newsGrid.post {
            val numColumns = (vb.newsGrid.width / boxSize).toInt().coerceAtLeast(1)
            val mLayoutManager = GridLayoutManager(context, numColumns)
            vb.newsGrid.layoutManager = mLayoutManager
        }
    }

    private fun displayListItem(sideIndexY: Float) {
        val totalSize = OnDemandFragmentViewModel.ALPHABET.size
        // For example, 26 entries on a 520 px panel give 20 px each, and a touch at y=95 gives
        // index 4.
        val sectionWidth = vb.sideIndex.height.toFloat() / totalSize
        val index = (sideIndexY.toDouble() / sectionWidth).toInt()

        // Clamping covers touches dragged above or below the panel.
        val indexClamped = MathUtils.clamp(
            index,
            0,
            OnDemandFragmentViewModel.ALPHABET.size - 1
        )
        val letter = OnDemandFragmentViewModel.ALPHABET[indexClamped]
        // A letter with no entry in the indexer jumps to the top of the list.
        val position = vm.programsComposer.alphabetIndexer[letter] ?: 0
        vb.list.setSelection(position)
    }

    companion object {
        private const val TAG = "OnDemandFragment"
    }
}
