/*
 * Extends UriDispatcher so a media id or URI resolves to either a list of browsable items or a
 * Runnable that starts playback. Each call casts the dispatched value to the expected type, then
 * runs it directly or turns the Rx result into a Guava ListenableFuture for Media3 callbacks.
 */
package com.calravel.pma.feature.player.service.media3

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.calravel.commons.func.Function
import com.calravel.pma.feature.player.service.dispatcher.UriDispatcher
import io.reactivex.rxjava3.core.Single
import java.util.function.Consumer

class PmaMediaUriDispatcher(
    mapping: UriDispatcher.Mapping<*>,
    baseUri: Uri,
    private val searchUriFun: Function<String, Uri>
) : UriDispatcher(mapping, baseUri) {
    fun requestMediaItems(parentId: String): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // A failed dispatch or a value that is not a List becomes RESULT_ERROR_UNKNOWN, and an
        // empty result becomes an empty item list, so this future never fails.
        val single = dispatch(parentId)
            .map { it as List<MediaItem> }
            .map { mediaItems ->
                LibraryResult.ofItemList(
                    ImmutableList.copyOf(mediaItems),
                    null
                )
            }
            .onErrorReturnItem(LibraryResult.ofError(LibraryResult.RESULT_ERROR_UNKNOWN))
            .defaultIfEmpty(LibraryResult.ofItemList(ImmutableList.of(), null))
        return toListenableFuture(single)
    }

    private fun <T : Any> toListenableFuture(single: Single<T>): ListenableFuture<T> {
        val resultFuture = SettableFuture.create<T>()
        val disposable = single.subscribe(
            { result: T -> resultFuture.set(result) },
            { error: Throwable -> resultFuture.setException(error) }
        )

        // Cancel the RxJava Single if the ListenableFuture is cancelled
        resultFuture.addListener(
            { if (resultFuture.isCancelled) disposable.dispose() },
            Runnable::run
        )
        return resultFuture
    }

    fun requestPlaybackForId(mediaId: String, onError: Consumer<in Throwable>) {
        // An empty result runs nothing and does not call onError.
        dispatch(mediaId)
            .map { it as Runnable }
            .subscribe({ obj -> obj.run() }) { exception -> onError.accept(exception) }
    }

    fun requestPlaybackForIdAsFuture(mediaId: String): ListenableFuture<Runnable> {
        // An empty result becomes a no-op Runnable, but errors, including a failed cast, fail the
        // future.
        val single = dispatch(mediaId)
            .map { it as Runnable }
            .defaultIfEmpty {}

        return toListenableFuture(single)
    }

    fun requestPlaybackForSearch(query: String, onError: Consumer<in Throwable>) {
        requestPlaybackForId(searchUri(query).toString(), onError)
    }

    private fun searchUri(query: String): Uri {
        return searchUriFun.apply(query)
    }

    companion object {
        private const val TAG = "PmaMediaUriDispatcher"
    }
}
