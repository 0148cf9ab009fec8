package com.calravel.commons.rx

import io.reactivex.rxjava3.core.Single
import java.util.concurrent.Callable

/**
 * Wraps [c] so that a null result fails the [Single] with a descriptive NullPointerException.
 */
fun <T : Any> singleFromCallable(c: Callable<T>): Single<T> {
    // Built once per wrapper, so every null result rethrows this same instance.
    val npe = NullPointerException("Callable returns null")
    return Single.fromCallable { c.call() ?: throw npe }
}
