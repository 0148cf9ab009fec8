/*
 * Adapts the callbacks of Play Services tasks into suspend functions for the storage code.
 */
package com.calravel.pma.core.remotefilestorage

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

private const val TAG = "GoogleCloud/Uploader"

// Suspends until the task completes, giving up after 50 seconds.
suspend fun <T> Task<T>.runAsync(): T = withTimeout(50000) {
  // A task completes only once, so exactly one listener resumes the continuation: a failure throws
  // the task's exception, and a success returns its result.
  suspendCancellableCoroutine { continuation ->
    addOnFailureListener { continuation.resumeWithException(it) }
    addOnSuccessListener { continuation.resumeWith(Result.success(it)) }
  }
}
