package com.calravel.pma.feature.messagerecording.data.util

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object InputTester {

    private val TAG = InputTester::class.simpleName

    private const val TIMEOUT_MS = 10_000L

    /**
     * Runs [run] for the inputs in order, each limited by a timeout,
     * and returns the first result paired with the input it came from.
     */
    @JvmStatic
    fun <X : Any, Y : Any> run(inputs: Observable<X>, run: Function<X, Single<Y>>): Single<Pair<X, Y>> {
        // concatMapMaybe runs one input at a time, so the next input starts only after the
        // previous one has finished.
        return inputs.concatMapMaybe { x: X ->
            run.apply(x)
                .compose(::timeout)
                .map { y -> Pair(x, y) }
                .onErrorComplete()
        }.firstOrError()
    }

    /**
     * Each attempt gets 10 s. On a timeout it fails with TestTimeoutException, and [run] goes on
     * to the next input.
     */
    private fun <T : Any> timeout(upstream: Single<T>): Single<T> =
        upstream.timeout(
            TIMEOUT_MS,
            TimeUnit.MILLISECONDS,
            Single.error { TestTimeoutException() }
        )

    class TestTimeoutException : TimeoutException() {
        companion object {
            private const val serialVersionUID: Long = -1210952533632605864L
        }
    }
}
