package com.calravel.pma.feature.main.interactor

import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs first at every start of the app: while an account deletion the user requested is pending,
 * the app does not start as usual.
 */
class OnApplicationLaunchHook @Inject constructor(
    private val accountCheckDeletionStillProcessingUseCase: AccountCheckDeletionStillProcessingUseCase,
) {

    /**
     * Exactly one callback runs, on the main thread: [deletionInProgress] when the requested
     * deletion is still processed on the server, [deletionDone] when it is done, [proceed] when no
     * deletion was requested.
     */
    fun invoke(deletionInProgress: Runnable, deletionDone: Runnable, proceed: Runnable) {
        // On Dispatchers.Main the callbacks run on the main thread. The suspending server check
        // does not block that thread.
        CoroutineScope(Dispatchers.Main).launch {
            // null means no request, true means the server still knows the user, and false means
            // the deletion is done.
            when (accountCheckDeletionStillProcessingUseCase()) {
                null -> proceed.run()
                true -> deletionInProgress.run()
                false -> deletionDone.run()
            }
        }
    }
}
