/*
 * Turns a mapping interface into a URI router and invokes the matching implementation method. The
 * constructor wraps every recognised interface method as a route under baseUri. dispatch() parses
 * an id, matches it, and calls the method on an I/O thread. It fails after 9 seconds, delivers on
 * the main thread and logs any error.
 */
package com.calravel.pma.feature.player.service.dispatcher

import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import com.calravel.commons.android.content.UriMapper
import com.calravel.commons.func.Function
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

open class UriDispatcher(mapping: Mapping<*>, baseUri: Uri) {
    private val router: UriMapper<Function<Uri, *>>

    init {
        // The cast to Class<Any> lets the wrapped methods be invoked on mappingImpl without type
        // checks.
        @Suppress("UNCHECKED_CAST")
        val c = mapping.mappingInterface as Class<Any>
        val o = mapping.mappingImpl
        require(c.isInterface) { "$c is not interface" }
        // Methods that ServiceMethod.fromMethod rejects (null) are dropped and get no route.
        val serviceMethods = c.methods
            .map { method -> ServiceMethod.fromMethod(method) }
            .filterNotNull()
            .toList()
        var builder = UriMapper.Builder<Function<Uri, *>>()
        for (method in serviceMethods) {
            builder = builder.addPath(method.uriPathTemplate) { u -> method.apply(o, u) }
        }
        router = builder.baseUri(baseUri).build()
    }

    protected fun dispatch(parentId: String): Maybe<*> {
        // A null return from the mapped method makes the Maybe complete empty, not emit.
        return Maybe.fromCallable {
            val uri = parentId.toUri()

            (router.match(uri)
                ?: error("Can't find service method for URI:$uri"))
                .apply(uri)
        }
            .subscribeOn(Schedulers.io())
            .timeout(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { error -> onError(parentId, error) }
    }

    private fun onError(parentId: String, e: Throwable) {
        Log.e(TAG, "Can't work with id: $parentId", e)
    }

    /**
     * Pairs the annotated interface with the object whose methods the routes invoke.
     */
    data class Mapping<T>(val mappingInterface: Class<T>, val mappingImpl: T)

    companion object {
        private const val TAG = "UriDispatcher"
        const val REQUEST_TIMEOUT_SECONDS: Long = 9
    }
}
