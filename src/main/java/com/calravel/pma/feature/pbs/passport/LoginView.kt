/*
 * Shows the partner login page and runs its sign-in check. Tapping the login button runs the login
 * use case on the activity's lifecycle scope and passes the fetched profile to the vault access
 * check. Only a true check result reaches LoginActivity.onLogin. A false result or a failed check
 * ends in an error dialog; both of those cases also run the logout use case. One progress dialog
 * field is shared: showProgress replaces it, and both result handlers clear it.
 */
package com.calravel.pma.feature.pbs.passport

import android.app.ProgressDialog
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.func.trycatch.Try
import com.calravel.pma.feature.pbs.auth.domain.OperationResult
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi
import com.calravel.pma.feature.pbs.auth.logic.PbsLoginUseCase
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase
import com.calravel.pma.feature.pbs.passport.logic.CheckMvaultUseCase
import com.calravel.utils.DialogUtils
import kotlinx.coroutines.launch

private const val TAG = "LoginView"

class LoginView(
    private val context: FragmentActivity,
    private val pbsLoginUseCase: PbsLoginUseCase,
    private val pbsLogoutUseCase: PbsLogoutUseCase,
    private val checkMvaultUseCase: CheckMvaultUseCase,
) : LinearLayout(context) {
    /**
     * Holds at most one dialog, because showProgress dismisses any earlier one before storing the
     * new one.
     */
    private var progress: ProgressDialog? = null

    init {
        inflate(context, R.layout.pbs__view_login_page, this)
        requireViewById<View>(R.id.login_with_pbs).setOnClickListener { gotoPbsAccountLoginView() }
        requireViewById<View>(R.id.learn_more).setOnClickListener { goLearnMore() }
    }

    private fun gotoPbsAccountLoginView() {
        // Coroutines on lifecycleScope are cancelled when the host activity is destroyed, so a
        // late result never reaches a dead view.
        context.lifecycleScope.launch {
            val res = pbsLoginUseCase.invoke()

            when (res) {
                is OperationResult.Success -> onEmailFetched(res.value)
                is OperationResult.Failure -> {
                    Log.w(TAG, "can't get profile info", res.error)
                    // A login failure is routed as a null profile, so it shows the same error as a
                    // profile without an email.
                    onEmailFetched(null)
                }
            }
        }
    }

    private fun onEmailFetched(profile: PbsUserProfileApi.Profile?) {
        context.lifecycleScope.launch {
            // A null profile or a null email stops here, before any progress dialog is shown, so
            // there is nothing to hide.
            if (profile?.email == null) {
                showError(Res.str(R.string.pbs_mvault_check_failed))
                return@launch
            }

            showProgress()

            try {
                // A Try result, whether success or failure, goes to onRequestSuccess, and only a
                // thrown exception goes to onRequestFailure. Both of them hide the progress
                // dialog.
                checkMvaultUseCase.checkProfile(profile).let(::onRequestSuccess)
            } catch (e: Throwable) {
                onRequestFailure(e)
            }
        }
    }

    internal fun onRequestFailure(e: Throwable) {
        hideProgress()
        showError("Can't check access")
        Log.e(TAG, "onRequestFailure: ", e)
    }

    internal fun onRequestSuccess(result: Try<Boolean>) {
        hideProgress()

        // A failed check still logs the user out, so the login is not kept when access was never
        // confirmed.
        if (result.isFailure) {
            showError("Can't check access")
            Log.e(TAG, "onRequestSuccess: ", result.exception)

            context.lifecycleScope.launch { pbsLogoutUseCase.invoke() }
        } else if (true == result.get()) {
            goSuccess()
        } else {
            // The error is shown only after logout has finished, in the same coroutine.
            context.lifecycleScope.launch {
                pbsLogoutUseCase.invoke()
                showError(Res.str(R.string.pbs_mvault_check_failed))
            }
        }
    }

    fun showProgress() {
        hideProgress()
        this.progress = DialogUtils.showProgressDialog(context)
    }

    private fun hideProgress() {
        progress?.dismiss()
        progress = null
    }

    internal fun showError(msg: String) {
        DialogUtils.showErrorDialog(context, msg)
    }

    /**
     * The cast requires the view to be hosted by LoginActivity; any other host throws
     * ClassCastException here.
     */
    private fun goSuccess() {
        (context as LoginActivity).onLogin()
    }

    private fun goLearnMore() {
        PbsPassportUtils.startLearnMore(context)
    }
}
