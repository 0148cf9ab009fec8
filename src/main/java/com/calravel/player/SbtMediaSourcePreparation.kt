/*
 * Resolves one item's uris in the background: the item's onPrepare maps its original uri,
 * Playlists.tracks expands the result into a track list, and the parsed track urls are stored on
 * the item, with a second lookup for the cast url when one is set. The chain runs on the io
 * scheduler, delivers on the main thread and is cached, so each execute replays one shared
 * outcome. Success and failure are passed back to SbtMediaSourceBase with this preparation's
 * index.
 */
package com.calravel.player

import android.net.Uri
import android.util.Log
import com.calravel.commons.rx.singleFromCallable
import com.calravel.player.util.playlist.Playlists
import com.calravel.player.util.playlist.Tracklist
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL
import java.util.concurrent.atomic.AtomicReference

internal class SbtMediaSourcePreparation(
    private val sbtMediaSourceBase: SbtMediaSourceBase,
    private val index: Int
) {

    /**
     * execute swaps in each new subscription, disposing the previous one; cancel disposes and
     * clears it.
     */
    private val request: AtomicReference<Disposable> = AtomicReference()

    private val item: SbtMediaItem = sbtMediaSourceBase.getItem(index)

    private val preparation: Completable = kotlin.run {
        val onPrepare = item.onPrepare
        val originalUri = item.originalUri
        singleFromCallable {
            onPrepare.apply(originalUri)
        }
            .map { it.toString() }
            .flatMap { Playlists.tracks(it) }
            .map { asUris(it) }
            .doOnSuccess { item.resolvedUris = it }
            .ignoreElement()
            .run {
                // The cast lookup runs only after the first lookup succeeds and only when a cast
                // url is set, filling resolvedUrisForCast; otherwise the chain is returned
                // unchanged.
                item.originalUrlForCast?.let {
                    andThen(Playlists.tracks(it))
                        .map { asUris(it) }
                        .doOnSuccess { item.resolvedUrisForCast = it }
                        .ignoreElement()
                } ?: this
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .cache()
    }

    fun execute() {
        DisposableHelper.set(
            request,
            preparation.subscribe({
                sbtMediaSourceBase.onItemPrepared(index, item)
            }) { throwable ->
                sbtMediaSourceBase.onItemPrepError(index, item, throwable)
            })
    }

    fun cancel() {
        request.getAndSet(null)?.dispose()
    }

    private companion object {

        private const val TAG = "SbtMediaSourcePreparati"

        fun asUris(tracklist: Tracklist): Array<Uri> {
            // Tracks whose url fails to parse are skipped, so the array can be shorter than the
            // track list or even empty.
            return tracklist.tracks.mapNotNull { it.url.toUriOrNull() }.toTypedArray()
        }

        private fun URL.toUriOrNull(): Uri? {
            return try {
                Uri.parse("$this")
            } catch (e: Exception) {
                Log.w(TAG, "Can't parse track url: $e")
                null
            }
        }
    }
}
