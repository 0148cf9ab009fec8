/*
 * Lets a coroutine start an activity-result contract and suspend until its result arrives. Call
 * register on the activity first: it creates the launcher and observes the lifecycle, so onDestroy
 * drops the launcher again. launch switches to the main dispatcher, fires the launcher, then waits
 * on a rendezvous channel that the registered callback feeds.
 */
package com.calravel.pma.feature.pbs.auth.data

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withContext

/**
 * Wraps an ActivityResultContract so that its result can be awaited
 * from a suspend function instead of a callback.
 */
internal class SuspendableIntentLauncher<I, O>(
    private val resultContract: ActivityResultContract<I, O>,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : DefaultLifecycleObserver {
    private var launcher: ActivityResultLauncher<I>? = null
    private val channel = Channel<O>()

    fun register(activity: AppCompatActivity) {
        // Registering again replaces the earlier launcher, so only the newest activity's callback
        // stays live.
        launcher?.unregister()
        launcher = activity.registerForActivityResult(resultContract, ::callback)
        activity.lifecycle.addObserver(this)
    }

    private fun callback(result: O) {
        // A result that arrives with no waiting receiver fails here and is dropped.
        channel.trySend(result)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        launcher = null
    }

    suspend fun launch(input: I, activityOptions: ActivityOptionsCompat? = null): O {
        return withContext(mainDispatcher) {
            // Calling this before register, or after the activity is destroyed, throws here.
            val launcher = launcher ?: throw IllegalStateException("Launcher is not registered.")
            launcher.launch(input, activityOptions)
            channel.receive()
        }
    }
}
