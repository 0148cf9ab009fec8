/*
 * Shows the news feeds of the selected station, or else the primary one, as groups of an
 * expandable list. onViewCreated wires the clicks and starts load, which fetches every feed on an
 * IO thread and hands the results to show on the main thread. show swaps in an
 * ExpandedNewsAdapter, or the connection-problem layout when no feed could be read. The binding
 * and the loading Disposable belong to the span from onCreateView to onDestroyView, where the load
 * is disposed.
 */
package com.calravel.news

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.databinding.FragmentNewsBinding
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.rbm.data.Station
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.MalformedURLException
import java.net.URL

/**
 * The menu's news screen: every news feed of the selected station as a group with its first
 * segments (as many as the station asks for). A segment opens its details; a feed's header opens
 * the whole feed in [NewsCategoryActivity].
 */
class NewsFragment : BaseFragment() {

    /**
     * Null outside the view's lifetime.
     */
    private var vb: FragmentNewsBinding? = null
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentNewsBinding.inflate(inflater, container, false).also { vb = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.menu_news_title)
        val station = model.liveSelectedStation ?: model.primaryStation
        // This is -1 when the station isn't in model.stations, and it is passed on unchanged to
        // NewsCategoryActivity.
        val stationIndex = model.stations.indexOf(station)
        val vb = checkNotNull(vb)
        vb.newsList.setOnScrollListener(PauseOnScrollListener(ImageLoader.getInstance(), false, true))
        // The group position is the feed's index in station.newsFeeds because show keeps
        // unreadable feeds; returning true consumes the click, so the group doesn't expand.
        vb.newsList.setOnGroupClickListener { _, _, groupPosition, _ ->
            NewsCategoryActivity.start(requireContext(), groupPosition, stationIndex)
            true
        }
        vb.newsList.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            val adapter = vb.newsList.expandableListAdapter as ExpandedNewsAdapter
            SegmentDetailsActivity.start(requireContext(), adapter.data[groupPosition].segments[childPosition])
            true
        }
        load(station)
    }

    override fun onDestroyView() {
        loading?.dispose()
        vb = null
        super.onDestroyView()
    }

    private fun load(station: Station) {
        vb?.indicator?.setDisplaying(true)
        // The feeds are fetched one after another in a single callable; any exception other than a
        // malformed URL fails the whole load, which is only logged.
        loading = Single.fromCallable { station.newsFeeds.map { feed -> download(feed.title, feed.url, station.newsFeedsSegmentsToDisplay) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ feeds -> show(feeds) }, { Log.w(TAG, "News feeds failed", it) })
    }

    /**
     * A feed that can't be read keeps null segments.
     */
    private fun download(title: String?, url: String?, limit: Int): NewsFeedModel = NewsFeedModel().apply {
        this.title = title
        this.url = url
        segments = try {
            // A limit of 0 or less is passed as null; a null or empty URL gives null segments,
            // just like an unreadable feed.
            if (url.isNullOrEmpty()) null else LiveFeeds.fetchNews(URL(url), null, 0, limit.takeIf { it > 0 }, null)
        } catch (e: MalformedURLException) {
            Log.w(TAG, "Invalid feed url $url", e)
            null
        }
    }

    private fun show(feeds: List<NewsFeedModel>) {
        // Nothing to update once the binding is cleared.
        val vb = vb ?: return
        vb.indicator.setDisplaying(false)
        // Unreadable feeds stay in the list (with no rows), so group positions match the station's
        // feeds for NewsCategoryActivity.
        val anyReadable = feeds.any { it.segments != null }
        // Example: with two feeds that both have null segments, the problem layout shows and the
        // list is hidden; with one readable feed, the list shows and the other feed appears as an
        // empty group.
        vb.connectionProblemLayout.setDisplaying(!anyReadable)
        vb.newsList.setDisplaying(anyReadable)
        vb.newsList.setAdapter(ExpandedNewsAdapter(requireContext(), ArrayList(feeds)).apply { setArrowShowed(true) })
    }

    private companion object {
        const val TAG = "NewsFragment"
    }
}
