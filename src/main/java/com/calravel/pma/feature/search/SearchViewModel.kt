package com.calravel.pma.feature.search

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import com.calravel.App
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Segment

/**
 * Segment search on the RBM server, paged as the list scrolls. A search runs for non-blank
 * keywords only; the station filter narrows it to the app's station group or widens it to all.
 */
class SearchViewModel : ViewModel() {

    enum class Toggles { HIDE, THIS_STATION, ALL }

    /** The station group's id, or null when the app has none to filter by. */
    private val stationGroupId: Int? = try {
        // A missing supplier, or one that can't give an Int, leaves this null, which hides the
        // filter.
        RbmApi.config.brandStationIdSupplier?.asInt
    } catch (e: RuntimeException) {
        null
    }

    /**
     * Starts with no keywords, so nothing reaches the server until setKeywords.
     */
    private val query = MutableLiveData(Query("", if (stationGroupId == null) Toggles.HIDE else Toggles.THIS_STATION))
    private val stationFilter = MutableLiveData(query.value!!.toggles)
    private val loading = MutableLiveData(false)

    /**
     * Each new query builds a fresh paged list, and observers switch to it.
     */
    private val searchResults: LiveData<PagedList<Segment>> = query.switchMap { q ->
        LivePagedListBuilder(SearchSourceFactory(q), PAGED_LIST_CONFIG).build()
    }

    fun getSearchResults(): LiveData<PagedList<Segment>> = searchResults

    fun getLoading(): LiveData<Boolean> = loading

    fun stationFilter(): LiveData<Toggles> = stationFilter

    /** Blank keywords are refused: the search shown stays as it is. */
    fun setKeywords(keywords: String?) {
        val k = keywords?.trim().orEmpty()
        if (k.isEmpty()) return
        query.value = query.value!!.copy(keywords = k)
    }

    fun setStationFilter(toggles: Toggles) {
        // HIDE never changes, because without a station group there is nothing to switch.
        // Repeating the current value starts no new search.
        if (toggles == stationFilter.value || stationFilter.value == Toggles.HIDE) return
        stationFilter.value = toggles
        query.value = query.value!!.copy(toggles = toggles)
    }

    /** Clears the keywords and the results. */
    fun onSearchClearClicked() {
        // Empty keywords make every page load empty without a server call.
        query.value = query.value!!.copy(keywords = "")
    }

    private data class Query(val keywords: String, val toggles: Toggles)

    private inner class SearchSourceFactory(private val q: Query) : DataSource.Factory<Int, Segment>() {
        override fun create(): DataSource<Int, Segment> = SearchSource(q)
    }

    /** Pages of the server's search answer, by offset and count. */
    private inner class SearchSource(private val q: Query) : PositionalDataSource<Segment>() {
        private fun load(offset: Int, limit: Int): List<Segment> {
            if (q.keywords.isEmpty()) return emptyList()
            // Only THIS_STATION narrows the search; ALL and HIDE pass no group id.
            val groupId = if (q.toggles == Toggles.THIS_STATION) stationGroupId else null
            return try {
                @Suppress("DEPRECATION")
                App.ctx().model().rbmApi.searchSegments(q.keywords, offset, limit, null, groupId)
            } catch (e: Exception) {
                // A failed page ends the list where it is.
                Log.w(TAG, "Search failed", e)
                emptyList()
            }
        }

        override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Segment>) {
            // postValue, because the paging library calls loads off the main thread.
            loading.postValue(true)
            // The finally clears the flag even when the load or onResult throws.
            try {
                callback.onResult(load(0, params.requestedLoadSize), 0)
            } finally {
                loading.postValue(false)
            }
        }

        override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Segment>) {
            callback.onResult(load(params.startPosition, params.loadSize))
        }
    }

    private companion object {
        const val TAG = "SearchViewModel"
        const val PAGE_SIZE = 20

        /**
         * Placeholders are off because loadInitial reports no total count, and placeholders need
         * one.
         */
        val PAGED_LIST_CONFIG: PagedList.Config = PagedList.Config.Builder()
            .setPageSize(PAGE_SIZE)
            .setInitialLoadSizeHint(PAGE_SIZE)
            .setEnablePlaceholders(false)
            .build()
    }
}
