/*
 * Runs one asynchronous request per instance, keeps its Result, and passes it to the listener most
 * recently attached by refresh. The self-referencing generics let listeners receive the concrete
 * subclass.
 */
package com.calravel.async

import kotlin.Result

/**
 * содержимое, результат которого получается через асинхронный запрос
 */
abstract class AsyncExtra<T, A : AsyncExtra<T, A, C>, C : AsyncExtra.Listener<T, A, C>> {
    interface Listener<T, A : AsyncExtra<T, A, C>, C : Listener<T, A, C>> {
        fun onReceiveAsyncResult(asyncExtra: A, result: Result<T>)
    }

    private val self = this as A

    /**
     * Null means never requested, false means in flight, true means done; since it only moves
     * forward, requestData starts at most one request.
     */
    private var finished: Boolean? = null

    internal var result: Result<T>? = null
        private set

    val data: T?
        get() = result?.getOrNull()

    private var consumer: C? = null

    protected abstract fun performRequest(): T

    /**
     * @return завершена ли загрузка
     */
    fun requestData(): Boolean {
        if (finished == null) {
            finished = false
            runAsync({ performRequest() }, ::onRequestResult)
        }
        return finished == true
    }

    protected open fun onRequestResult(result: Result<T>) {
        finished = true
        this.result = result

        // A consumer attached after this point is not called back and must read data instead.
        consumer?.onReceiveAsyncResult(self, result)
    }

    companion object {
        fun <T, A : AsyncExtra<T, A, C>, C : Listener<T, A, C>> refresh(
            old: A?,
            actual: A,
            consumer: C
        ): A {
            // Detaching first means that passing the same instance as both old and actual still
            // leaves the consumer attached.
            old?.consumer = null
            actual.consumer = consumer

            return actual
        }
    }
}
