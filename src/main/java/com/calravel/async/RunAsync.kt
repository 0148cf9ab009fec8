/*
 * Runs work on the AsyncTask thread pool and hands its outcome, wrapped as a Result, to onResult
 * through onPostExecute.
 */
package com.calravel.async

import android.os.AsyncTask

fun <T> runAsync(work: () -> T, onResult: (Result<T>) -> Unit): AsyncTask<Any, Any, Result<T>> {
    val task = object : AsyncTask<Any, Any, Result<T>>() {
        override fun doInBackground(vararg params: Any?): Result<T> {
            return try {
                Result.success(work())
            } catch (t: Throwable) {
                Result.failure<T>(t)
            }
        }

        override fun onPostExecute(result: Result<T>) {
            onResult(result)
        }
    }
    return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
}
