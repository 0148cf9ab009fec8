/*
 * Hosts the passport login and logout screens by stacking both views and showing one, based on
 * whether the passport manager reports an authorized user. The login view gets the injected login,
 * logout and mvault use cases. The logout view routes its button clicks back to this activity.
 * Both onLogin and a completed logout restart the app instead of switching views in place, and
 * start only opens the screen when passport is enabled.
 */
package com.calravel.pma.feature.pbs.passport

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.calravel.App
import com.calravel.R
import com.calravel.configuration.SettingsProvider
import com.calravel.pma._refactoring.Dependencies
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl
import com.calravel.pma.feature.pbs.auth.logic.PbsLoginUseCase
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase
import com.calravel.pma.feature.pbs.passport.logic.CheckMvaultUseCase
import com.calravel.pra.common.view.LogoutView

import dagger.hilt.android.AndroidEntryPoint

import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import javax.inject.Inject

import kotlinx.coroutines.launch

@AndroidEntryPoint
class LoginActivity : Hilt_LoginActivity(), View.OnClickListener {

    @Inject
    internal lateinit var checkMvaultUseCase: CheckMvaultUseCase

    @Inject
    internal lateinit var pbsLoginUseCase: PbsLoginUseCase

    @Inject
    internal lateinit var pbsLogoutUseCase: PbsLogoutUseCase

    @Inject
    internal lateinit var pbsPassportManager: PbsPassportManager

    @Inject
    internal lateinit var pbsSsoApiImpl: PbsSsoApiImpl

    private lateinit var loginView: LoginView
    private lateinit var logoutView: LogoutView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The views are built after super.onCreate, by which point the Hilt base class has filled
        // the lateinit use-case fields that createLoginView reads.
        loginView = createLoginView(this)
        setContentView(loginView)

        // The logout view is added over the login view at full size, so visibility alone decides
        // which one the user sees.
        logoutView = createLogoutView(this, this)
        addContentView(logoutView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        if (pbsPassportManager.isUserAuthorized) {
            displayLogoutView()
        } else {
            displayLoginView()
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        pbsSsoApiImpl.registerForResults(this)
    }

    /**
     * The context parameter is typed as LoginActivity rather than Context, so this view can only
     * be created from this activity.
     */
    private fun createLoginView(context: LoginActivity): LoginView =
        LoginView(
            context, pbsLoginUseCase, pbsLogoutUseCase, checkMvaultUseCase,
        )

    private fun createLogoutView(context: Context, onClickListener: View.OnClickListener): LogoutView =
        LogoutView(context)
            .apply {
                setTitle(R.string.pbs_passport_logout_title)
                setDescription(R.string.pbs_passport_logout_description)
                // The expiry hint is set only when an expiration time is stored. It is formatted
                // as a long localized date, so the stored value must carry date fields or format
                // throws.
                SettingsProvider.getInstance().pbsMvaulExpirationTime?.let {
                    context.getString(
                        R.string.pbs_passport_account_status,
                        DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).format(it)
                    ).let(this::setExpireHint)
                }

                setButtonText(R.string.pbs_passport_logout_button)

                setButtonColors(
                    R.color.pbs_passport_logout_button_normal,
                    R.color.pbs_passport_logout_button_pressed,
                    R.color.pbs_passport_logout_button_stroke,
                    R.color.pbs_passport_logout_button_text_color
                )

                setBackgroundResource(R.color.pbs_passport_logout_screen_bg)
                setTextColor(R.color.pbs_passport_logout_text_color)

                // The listener is the activity itself, so every click on this view goes through
                // onClick below.
                setOnLogoutClickListener(onClickListener)
            }

    override fun onClick(v: View) {
        // Clicks from any other view id are ignored.
        if (v.id == R.id.logout_button) {
            onLogout()
        }
    }

    private fun displayLoginView() {
        logoutView.visibility = View.GONE
        loginView.visibility = View.VISIBLE
    }

    private fun displayLogoutView() {
        loginView.visibility = View.GONE
        logoutView.visibility = View.VISIBLE
    }

    /**
     * Public, and it restarts the whole app instead of switching to the logout view.
     */
    fun onLogin() {
        App.restart(this)
    }

    private fun onLogout() {
        // The toast appears before the logout work starts, so it shows even if that work never
        // finishes.
        App.toast(getString(R.string.authenticated_logged_out))

        lifecycleScope.launch {
            // The SSO logout result is not checked, so the local logoff and the restart follow
            // whether it succeeded or failed; being in lifecycleScope, the sequence is cancelled
            // if the activity is destroyed first.
            pbsLogoutUseCase.invoke()
            pbsPassportManager.logoff()
            App.restart(this@LoginActivity)
        }
    }

    companion object {
        fun start(context: Context) {
            // This is static code with no injected fields, so the flag is read through
            // Dependencies. When passport is disabled, only a toast is shown and no activity
            // starts.
            if (Dependencies.get().pbsPassportManager().isPassportEnabled) {
                context.startActivity(Intent(context, LoginActivity::class.java))
            } else {
                App.toast(context.getString(R.string.authenticated_feature_disabled))
            }
        }
    }
}
