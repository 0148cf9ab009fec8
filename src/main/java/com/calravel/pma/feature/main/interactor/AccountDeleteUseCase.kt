package com.calravel.pma.feature.main.interactor

import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.calravel.App
import com.calravel.pma.core.remotefilestorage.runAsync
import com.calravel.pma.feature.main.enitity.AccountDeletionManager
import com.calravel.pma.feature.registration.data.revokeLogin
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Requests account deletion. Then revokes the Facebook and Google logins.
 */
class AccountDeleteUseCase @Inject constructor(
    private val accountDeletionManager: AccountDeletionManager,
) {

    /**
     * The revokes run only after the deletion request returns; if it throws, neither login is
     * revoked. Any failure from the three steps other than cancellation is logged and swallowed,
     * so callers never see an exception; cancellation is passed on to the caller.
     */
    suspend operator fun invoke() {
        try {
            accountDeletionManager.requestAccountDeletion()

            revokeLogin()
            revokeGoogle()
        } catch (th: Throwable) {
            if (th is CancellationException) throw th
            handleError(th)
        }
    }

    private suspend fun revokeGoogle() {
        // Throws if App.ctx() returns null; that is caught by invoke's handler.
        val context = App.ctx()!!.applicationContext
        val options = GoogleSignInOptions.DEFAULT_SIGN_IN
        val client = GoogleSignIn.getClient(context, options)
        val task = client.revokeAccess()
        // Suspends until the revoke task completes, so a failure here also reaches handleError.
        task.runAsync()
    }

    private fun handleError(th: Throwable) {
        Log.w(TAG, "Account deletion failed upload failed.", th)
    }

    companion object {
        private const val TAG = "AccountDeleteUseCase"
    }
}
