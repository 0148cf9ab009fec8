/*
 * Shows a station's news river as a vertical layout and acts as its own LifecycleOwner, so the
 * station layout adapter placed above the list can follow resume and pause. In init it takes the
 * activity-scoped NewsRiverPageViewModel and observes four streams: segments, scroll position,
 * layouts and filter labels. Each segment result builds a fresh article adapter and reapplies the
 * checked filter chip. Each layout result replaces the static station layout views, and updateWith
 * starts the loading.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.get
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.Chip
import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.android.app.Ctx
import com.calravel.databinding.ViewNewsRiverBinding
import com.calravel.pma.core.navigation.handleSegmentClick
import com.calravel.pma.feature.main.interactor.AiringState
import com.calravel.pma.feature.main.presenter.NewsRiverPageViewModel
import com.calravel.pma.feature.main.view.live.StationLayoutAdapter
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.displayFeatures

class NewsRiverPageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), LifecycleOwner {
    /**
     * Null until the first layouts emission. Window visibility drives lifecycle events only while
     * it is set.
     */
    private var mStationLayoutAdapter: StationLayoutAdapter? = null
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle = lifecycleRegistry

    private val binding: ViewNewsRiverBinding =
        ViewNewsRiverBinding.inflate(LayoutInflater.from(context), this)
    private val viewModel: NewsRiverPageViewModel

    /**
     * INVISIBLE and other values are ignored, and nothing is dispatched before a station layout
     * adapter exists.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> mStationLayoutAdapter?.let {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            }

            View.GONE -> mStationLayoutAdapter?.let {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            }
        }
    }

    init {
        orientation = VERTICAL

        binding.content.addItemDecoration(newsRiverItemDividerDecoration(context))
        binding.content.layoutManager = LinearLayoutManager(getContext())
        setBackgroundColor(resources.getColor(R.color.river_view_background))

        // Init fails with a NullPointerException when no FragmentActivity is found for the
        // context. Observers are tied to the activity's lifecycle, not this view's.
        val activity = Ctx.fragmentActivity(context)!!
        viewModel = ViewModelProvider(activity).get(NewsRiverPageViewModel::class.java)

        with(viewModel) {
            // The chained handlers toggle progress while running, show error text on failure and
            // install a new list on success.
            segments.observe(activity) { relay ->
                relay.doForRunning { showProgress(it) }.doIfFailure(::showError).doIfSuccess(
                    ::setNewsRiverItems
                )
            }
            scrollPos.observe(activity) { binding.content.scrollToPosition(it) }
            layouts.observe(activity) {
                showStaticStationLayouts(it.first, it.second)
            }
            filter.observe(activity) {
                setFilterPanel(it)
            }
        }
    }

    /**
     * The station must be non-null, or this throws before anything is loaded.
     */
    fun updateWith(station: Station?) {
        viewModel.loadScreen(station!!)
    }

    private fun showProgress(show: Boolean) {
        binding.progressBar.setDisplaying(show)
    }

    /**
     * Every emission replaces the list adapter entirely, so its filter state starts fresh.
     */
    internal fun setNewsRiverItems(riverItems: NewsRiverPageViewModel.Segments) {
        binding.empty.visibility = GONE
        binding.content.visibility = VISIBLE
        val adapter = getArticleAdapter(
            context,
            riverItems.stationLayout,
            riverItems.shortInfos,
            false
        )
        binding.filter.setupListenersForFilterable(adapter)
        // A new adapter starts unfiltered, so the checked chip's label is reapplied to keep the
        // shown list in step with the filter panel.
        if (binding.filter.items.isNotEmpty()) {
            val chipGroup = binding.filter.chipGroup
            // Falls back to the first chip when none is checked. For example, with "Sports"
            // checked the adapter filters on "Sports", while "All" or empty chip text passes null
            // instead of a label.
            val chip = (0 until chipGroup.childCount).map { chipGroup[it] as Chip }
                .firstOrNull { it.isChecked } ?: chipGroup[0] as Chip
            val filterValue = chip.text
            val filterFilterValue = if (filterValue.isNotEmpty() && filterValue != "All") filterValue else null
            adapter.filter.filter(filterFilterValue)
        }
        binding.content.adapter = adapter
    }

    /**
     * Only the empty text is changed here, and the list's visibility is left as it was.
     */
    internal fun showError(errorMsg: String) {
        binding.empty.visibility = VISIBLE
        binding.empty.text = errorMsg
    }

    /**
     * Pausing first and detaching the old adapter from the registry stops stale observers from
     * reacting. Resuming at the end moves the newly added adapter into the resumed state.
     */
    private fun showStaticStationLayouts(station: Station, layouts: List<StationLayout>) {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        mStationLayoutAdapter?.clearListOfAttachedHolders()
        mStationLayoutAdapter?.let { lifecycleRegistry.removeObserver(it) }
        // drop previously populated layouts, keeping the last two children
        removeViews(0, childCount - 2)
        with(StationLayoutAdapter(context, station, layouts)) {
            lifecycleRegistry.addObserver(this)
            // Inserts the new layout views above the existing children, passing the marker object.
            populateAtopOf(this@NewsRiverPageView, MARKER_STATIC_STATION_LAYOUT)
            mStationLayoutAdapter = this
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    internal fun setFilterPanel(labels: List<String>) {
        binding.filter.items = labels

        // Every filter emission resets the selection to the first chip, even if the user had
        // picked another.
        val allChip = 0
        binding.filter.setCheckedByChipIndex(allChip, true)
    }

    companion object {
        /**
         * Identity-only marker, with no data of its own.
         */
        private val MARKER_STATIC_STATION_LAYOUT = Any()

        @JvmStatic
        internal fun getArticleAdapter(
            context: Context,
            stationLayout: StationLayout,
            segments: List<SegmentShortInfo>,
            hideDescription: Boolean
        ): NewsRiverItemAdapter {
            // A segment navigates only when its airing state is ENABLED. Any other state shows a
            // toast instead.
            val onItemClickListener = NewsRiverItemAdapter.OnItemClickListener {
                val airingState = with(AiringState) { it.airingState() }

                if (airingState == AiringState.ENABLED) {
                    handleSegmentClick(context, stationLayout, it)
                } else {
                    App.toast(R.string.river_card_not_enabled_message)
                }
            }

            val newsRiverItemAdapter = NewsRiverItemAdapter(
                segments,
                stationLayout.displayStyle.displayStyle,
                onItemClickListener,
                hideDescription || stationLayout.displayFeatures.contains(DisplayFeature.HideNewsRiverDescription)
            )
            return newsRiverItemAdapter

        }
    }
}
