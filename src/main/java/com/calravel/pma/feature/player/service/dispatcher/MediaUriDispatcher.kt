/*
 * Adapts UriDispatcher to a media browser service. Browse ids resolve to MediaItem lists that are
 * sent to a Result. Playback ids and search queries resolve to Runnables that are run on the main
 * thread.
 */
package com.calravel.pma.feature.player.service.dispatcher

import android.net.Uri
import android.support.v4.media.MediaBrowserCompat.MediaItem
import androidx.media.MediaBrowserServiceCompat.Result
import com.calravel.commons.func.Function

class MediaUriDispatcher(
    mapping: UriDispatcher.Mapping<*>,
    baseUri: Uri,
    private val searchUriFun: Function<String, Uri>
) : UriDispatcher(mapping, baseUri) {

    fun requestMediaItems(parentId: String, result: Result<List<MediaItem>>) {
        // The result must be detached before the caller returns, so sendResult can be called later
        // from the asynchronous chain.
        result.detach()
        dispatch(parentId)
            .map { p -> p as List<MediaItem> }
            .onErrorComplete()
            .subscribe(result::sendResult, { e: Throwable -> onError(result, e) }, { result.sendResult(null) })
    }

    private fun onError(result: Result<*>, e: Throwable) {
        result.sendError(null)
    }

    /*
    * It has consumer argument with same semantics as rx.Subscriber#onError(java.lang.Throwable)
    * */
    fun requestPlaybackForId(mediaId: String, onError: java.util.function.Consumer<in Throwable>) {
        // An id that maps to a list method fails the Runnable cast, and that ClassCastException
        // goes to onError; an empty result runs nothing.
        dispatch(mediaId)
            .map { p -> p as Runnable }
            .subscribe(Runnable::run) { error -> onError.accept(error) }
    }

    /*
    * It has consumer argument with same semantics as rx.Subscriber#onError(java.lang.Throwable)
    * */
    fun requestPlaybackForSearch(query: String, onError: java.util.function.Consumer<in Throwable>) {
        // searchUriFun builds the URI from the query, and it is then routed like any other media
        // id.
        requestPlaybackForId(searchUri(query).toString(), onError)
    }

    private fun searchUri(query: String): Uri {
        return searchUriFun.apply(query)
    }

    companion object {
        private const val TAG = "MediaUriDispatcher"
    }
}
