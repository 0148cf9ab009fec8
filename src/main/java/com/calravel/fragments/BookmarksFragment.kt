/*
 * Loads the signed-in user's bookmarks on the io thread, resolves each to a segment, and lists
 * them with a progress bar and an empty or failure message. load fetches up to LIMIT bookmarks.
 * withSegments fetches each distinct program's recent segments once and pairs each bookmark with
 * its match in a Row, and show hands the rows to the adapter. Removing a bookmark deletes it on
 * the server and then runs load again, so the list is refetched rather than edited locally. Every
 * request is added to one CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.calravel.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter
import com.calravel.rbm.data.Bookmark
import com.calravel.rbm.data.Segment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Date

/**
 * The menu's bookmarks screen: the signed-in user's bookmarks from the RBM server, each shown by
 * its segment (looked up in its program's episodes) or by station and time. A row with a segment
 * opens it; its button removes the bookmark.
 */
class BookmarksFragment : BaseFragment(R.layout.fragment_bookmarks) {

    private val adapter = Adapter()
    /**
     * Cleared in onDestroyView so no callback touches progress, message or the adapter after the
     * view is gone. clear rather than dispose keeps it usable for a new view.
     */
    private val requests = CompositeDisposable()
    private lateinit var progress: ProgressBar
    private lateinit var message: TextView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actionBar?.setTitle(R.string.menu_bookmarks_title)
        progress = view.requireViewById(R.id.progress_bar)
        message = view.requireViewById(R.id.empty)
        view.requireViewById<RecyclerView>(R.id.list).adapter = adapter
        load()
    }

    override fun onDestroyView() {
        requests.clear()
        super.onDestroyView()
    }

    private fun load() {
        progress.visibility = View.VISIBLE
        // Only the first LIMIT (100) bookmarks from offset 0 are fetched; there is no paging.
        requests.add(
            Single.fromCallable { withSegments(App.getStationsService().retrieveBookmarks(LIMIT, 0)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { progress.visibility = View.GONE }
                .subscribe({ show(it, R.string.bookmarks_empty) }, {
                    Log.w(TAG, "Bookmarks not loaded", it)
                    // On failure the list is emptied and the failure text takes the empty-state
                    // slot, so stale rows do not stay on screen.
                    show(emptyList(), R.string.bookmarks_load_failed)
                })
        )
    }

    /** Runs on the io thread: each bookmark with the segment it names, when found. */
    private fun withSegments(bookmarks: List<Bookmark>): List<Row> {
        val service = App.getStationsService()
        val programs = HashMap<Int, List<Segment>>()
        // Segments are searched from about three years ago up to now: 3 × 365 days is
        // 94,608,000,000 ms, which fits only because the constant is a Long. A bookmark on an
        // older segment finds no match and shows by station.
        val from = Date(System.currentTimeMillis() - SEGMENT_SEARCH_MILLIS)
        return bookmarks.map { bookmark ->
            val programId = bookmark.programId
            // The cache is keyed by program, so ten bookmarks in one program cost one request. A
            // failed program caches an empty list and is not retried within this load. A null
            // programId skips the lookup and yields no segment.
            val segments = if (programId == null) emptyList() else programs.getOrPut(programId) {
                try {
                    val program = service.getOnDemandProgramSegments(programId, from, Date())
                    // Each segment gets a link back to its program, which the row's subtitle reads
                    // for the program title.
                    program.segments.onEach { it.program = program }
                } catch (e: Exception) {
                    Log.w(TAG, "Program $programId not loaded", e)
                    emptyList()
                }
            }
            // No match, including a missing segmentId, leaves segment null. The row then shows by
            // station and does nothing on tap.
            Row(bookmark, segments.firstOrNull { it.id == bookmark.segmentId })
        }
    }

    private fun show(bookmarks: List<Row>, emptyMessage: Int) {
        adapter.items = bookmarks
        message.setText(emptyMessage)
        // The text is set either way but shown only for an empty list.
        message.visibility = if (bookmarks.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun remove(bookmark: Bookmark) {
        // On success the whole list is reloaded, showing the progress bar again. A failed delete
        // is only logged and the row stays.
        requests.add(
            Completable.fromAction { App.getStationsService().deleteBookmark(bookmark.id) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::load) { Log.w(TAG, "Bookmark not removed", it) }
        )
    }

    private fun open(row: Row) {
        row.segment?.let { SegmentDetailsActivity.start(requireContext(), it) }
    }

    private class Row(val bookmark: Bookmark, val segment: Segment?)

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        var items: List<Row> = emptyList()
            set(value) {
                field = value
                // Any new list rebinds every row.
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = items[position]
            val bookmark = row.bookmark
            val segment = row.segment
            val station = bookmark.stationId?.let { model.getStation(it) }
            holder.title.text = if (segment != null) {
                HtmlCompat.fromHtml(segment.title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            } else {
                // Falls back from the station's name to the bookmark's guid, then to empty text.
                station?.name ?: bookmark.guid.orEmpty()
            }
            // Null parts are dropped before joining, so a row with only a date shows just the date
            // with no separator. The date falls back from the segment's air date to the bookmark's
            // time, then to its creation time.
            holder.subtitle.text = listOfNotNull(
                segment?.program?.title,
                (segment?.airDate ?: bookmark.time ?: bookmark.createdAt)?.let { ProgramSegmentAdapter.DATE_FORMAT.format(it) }
            ).joinToString(" · ")
            // Listeners are set on each bind so a recycled holder acts on its current row.
            holder.itemView.setOnClickListener { open(row) }
            holder.remove.setOnClickListener { remove(bookmark) }
        }
    }

    private class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.requireViewById(R.id.title)
        val subtitle: TextView = v.requireViewById(R.id.subtitle)
        val remove: Button = v.requireViewById(R.id.remove)
    }

    private companion object {
        const val TAG = "BookmarksFragment"
        const val LIMIT = 100
        /** How far back a bookmarked segment is looked for among its program's episodes. */
        const val SEGMENT_SEARCH_MILLIS = 3L * 365 * 24 * 60 * 60 * 1000
    }
}
