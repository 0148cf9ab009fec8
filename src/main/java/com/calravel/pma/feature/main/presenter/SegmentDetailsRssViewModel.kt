package com.calravel.pma.feature.main.presenter

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calravel.App
import com.calravel.pma.feature.main.enitity.SegmentFeed
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag, kept within the 23 character limit of older Android log tags.
 */
private const val TAG = "SegmentDetailsRssViewMo"

/**
 * Loads the feed an RSS segment points at, for its details page.
 */
class SegmentDetailsRssViewModel @Inject constructor() : ViewModel() {

    private val _progressBar = MutableLiveData<Boolean>()
    private val _feed = MutableLiveData<SegmentFeed>()
    private var loadedUrl: String? = null

    val progressBar: LiveData<Boolean> get() = _progressBar
    val feed: LiveData<SegmentFeed> get() = _feed

    /**
     * A url already loaded by this view model is not loaded again (the page is only re-created).
     */
    fun load(url: String) {
        if (url == loadedUrl) return
        loadedUrl = url
        _progressBar.value = true
        viewModelScope.launch {
            try {
                val feed = withContext(Dispatchers.IO) { App.ctx()!!.model().loadSegments(url) }
                feed?.let { _feed.value = it }
            } catch (e: Exception) {
                Log.w(TAG, "Feed $url is unavailable", e)
            } finally {
                _progressBar.value = false
            }
        }
    }
}
