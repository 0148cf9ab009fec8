/*
 * Shows a segment's RSS news river. It binds the views, starts with a collapsed toolbar header,
 * asks SegmentDetailsRssViewModel to load the segment url, and observes its progress and feed
 * LiveData on the view lifecycle. Each feed emission decides whether to expand the header and
 * which filter criteria apply, then builds a fresh article adapter and wires it to the filter
 * panel. The header helpers toggle the header views, and the expanded header also registers an
 * offset listener so the toolbar title appears only when the app bar is collapsed.
 */
package com.calravel.pma.feature.main.view

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.extension.android.view.accessibilityFocus
import com.calravel.databinding.MainFragmentSegmentDetailsRssBinding
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.DisplayStyle
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SegmentDetailsRssFragment(private val segment: Segment, private val progressBar: View) : Hilt_SegmentDetailsRssFragment(R.layout.main_fragment_segment_details_rss) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The progress bar is shown before loading starts; after that its visibility follows the
        // view model's progressBar LiveData.
        progressBar.visibility = View.VISIBLE

        MainFragmentSegmentDetailsRssBinding.bind(view).run binding@{
            headerSubtitle.movementMethod = LinkMovementMethod.getInstance()

            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
            // The header always starts collapsed; a feed emission may expand it later.
            collapsedHeader(this)

            recyclerView.setBackgroundColor(resources.getColor(R.color.river_view_background))

            recyclerView.addItemDecoration(newsRiverItemDividerDecoration(requireContext()))

            // The view model is scoped to this fragment. load runs on every view creation, and the
            // !! throws if the segment url is null.
            ViewModelProvider(this@SegmentDetailsRssFragment)
                .get(SegmentDetailsRssViewModel::class.java)
                .run {
                    load(segment.url!!)

                    val lifecycleOwner = viewLifecycleOwner

                    // Inside run, progressBar refers to the view model's LiveData, so the
                    // fragment's view has to be qualified with the fragment label.
                    progressBar.observe(lifecycleOwner) { show -> this@SegmentDetailsRssFragment.progressBar.setDisplaying(show) }

                    // Observers are tied to viewLifecycleOwner, so they stop when the view is
                    // destroyed. Each emission replaces the adapter.
                    feed.observe(lifecycleOwner) { segmentFeed ->
                        if (segmentFeed.displayFeatures.contains(DisplayFeature.NewsRiverHeader)
                            || segment.displayFeatures.contains(DisplayFeature.NewsRiverHeader)
                        ) {
                            expandedHeader(this@binding)
                        } else {
                            removeExtraBottomSpace(this@binding)
                        }

                        // The feed's criteria take priority over the segment's, and the list is
                        // empty when neither has FilterPanel.
                        val filterCriteria = when {
                            segmentFeed.displayFeatures.contains(DisplayFeature.FilterPanel) -> segmentFeed.filterCriteria
                            segment.displayFeatures.contains(DisplayFeature.FilterPanel) -> segment.filterCriteria
                            else -> emptyList()
                        }

                        // Showing the filter panel also removes the header padding.
                        if (filterCriteria.isNotEmpty()) {
                            filter.items = filterCriteria
                            removeExtraBottomSpace(this@binding)
                        }

                        val layout = StationLayout().apply {
                            // "RiverBox" is used when the segment has no display style.
                            displayStyle = DisplayStyle(segment.displayStyle ?: "RiverBox")
                            headerTitle = segment.title
                        }
                        val displayDescription = segment.displayFeatures.contains(DisplayFeature.HideNewsRiverDescription)
                        val articlesAdapter = NewsRiverPageView.getArticleAdapter(
                            requireContext(),
                            layout,
                            segmentFeed.segmentShortInfos,
                            displayDescription
                        )
                        (recyclerView).adapter = articlesAdapter
                        // The filter listeners are rebound on each emission because they must
                        // target the adapter just created.
                        filter.setupListenersForFilterable(articlesAdapter)
                    }
                }
        }
    }

    private fun collapsedHeader(vb: MainFragmentSegmentDetailsRssBinding) {
        vb.run {
            toolbar.title = segment.title
            // In the collapsed state the title is shown on the toolbar itself rather than by the
            // collapsing layout.
            collapsingToolbarLayout.isTitleEnabled = false
            headerImageView.setDisplaying(false)
            headerSubtitle.setDisplaying(false)
            headerTitle.setDisplaying(false)
        }
    }

    private fun removeExtraBottomSpace(vb: MainFragmentSegmentDetailsRssBinding) {
        // All four paddings are cleared, not only the bottom one.
        vb.headerConstraintLayout.setPadding(0, 0, 0, 0)
    }

    private fun expandedHeader(vb: MainFragmentSegmentDetailsRssBinding) =
        with(vb) {
            collapsingToolbarLayout.isTitleEnabled = true
            setupTitleAnimation(appBarLayout, collapsingToolbarLayout, segment.title)

            headerImageView.setDisplaying(true)
            headerSubtitle.setDisplaying(true)
            headerTitle.setDisplaying(true)
            headerTitle.text = segment.title
            // The description HTML is rendered in compact mode, and its links are clickable
            // because LinkMovementMethod was set on headerSubtitle earlier.
            headerSubtitle.text = HtmlCompat.fromHtml(segment.segmentDescription, HtmlCompat.FROM_HTML_MODE_COMPACT)
            ImageLoader.getInstance().displayImage(segment.imageUrl, headerImageView)
            // Accessibility focus moves to the title once the header becomes visible.
            headerTitle.accessibilityFocus()
        }

    private fun setupTitleAnimation(appBar: AppBarLayout, collapsingToolbar: CollapsingToolbarLayout, title: String?) {
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // show the toolbar title only while the app bar is fully collapsed
                val collapsed = appBarLayout.totalScrollRange + verticalOffset == 0
                collapsingToolbar.title = if (collapsed) title else " "
            }
        })
    }
}
