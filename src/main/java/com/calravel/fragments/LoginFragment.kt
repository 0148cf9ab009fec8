/*
 * Presents a screen for logging in to, or out of, a station's authenticated content, switching
 * between a login layout and a logout layout. On view creation, LoadingTask reads the configured
 * station id and scans the model's stations in the background. When it finishes, updateViews picks
 * a layout from the model's authorization state. Logging in validates the fields, then
 * CheckCredsTask checks the credentials over HTTP. On success the credentials are saved and the
 * app restarts. Logging out clears the stored credentials, removes the basic authenticator and
 * also restarts the app.
 */
package com.calravel.fragments

import android.text.TextUtils
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.google.common.collect.FluentIterable
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.FragmentLoginBinding
import com.calravel.rbm.Credentials
import com.calravel.rbm.data.LogingData
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.impl.RadioBookmarkClient
import com.calravel.utils.UiUtils
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection

class LoginFragment : BaseFragment(R.layout.fragment_login), View.OnClickListener {
    companion object {
        const val TAG: String = "LoginFragment"
    }

    /**
     * Seeded from settings in onCreate, replaced by the typed text in login(), and reloaded from
     * settings in updateViews.
     */
    private var mUserName: String? = null
    private var userPassword: String? = null
    /**
     * Read from resources by LoadingTask; used to pick the donation phone and sent in the station
     * endpoint's XML body.
     */
    private var stationId = 0
    /**
     * Null until LoadingTask finishes, and stays null if no station qualifies; CheckCredsTask
     * dereferences it with !!, so a login before loading completes throws.
     */
    private var stationWithAC: Station? = null
    /**
     * Stays empty when no station's id equals stationId.
     */
    private var phone = ""

    /**
     * The getters below re-read the binding on every access, so they are valid only while the
     * fragment's view exists.
     */
    private val vb: FragmentLoginBinding by viewBinding(FragmentLoginBinding::bind)
    private val loginName: EditText get() = vb.layoutLogin.loginName
    private val password: EditText get() = vb.layoutLogin.password
    private val mCurrentLoginTextView: TextView get() = vb.layoutLogout.emailTextView
    private val mLayoutLogin: RelativeLayout get() = vb.layoutLogin.root
    private val mLayoutLogout: RelativeLayout get() = vb.layoutLogout.root
    internal val mProgressBar: ProgressBar get() = vb.progressBar
    internal val contentView: View get() = vb.content

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mUserName = App.getSettings().userLogin
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vb.layoutLogin.loginButton.setOnClickListener(this)
        vb.layoutLogout.logoutButton.setOnClickListener(this)

        // in case user press Done button from the keyboard
        password.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default Done
            // handling still runs.
            false
        }

        // show "additional text"
        val additionalText = getString(R.string.authenticated_additional_text)

        if (additionalText.isNotEmpty()) {
            vb.layoutLogin.loginAdditionalTextWebView.apply {
                // Using the assets folder as the base URL lets relative references in the HTML
                // resolve to bundled assets.
                loadDataWithBaseURL("file:///android_asset/", additionalText, "text/html", "utf-8", null)
                isVerticalScrollBarEnabled = false
            }
        }

        // Must complete before login works, because it fills stationId and stationWithAC.
        LoadingTask().execute()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.login_button -> {
                // Only the button path hides the keyboard; the IME Done path calls login()
                // directly.
                UiUtils.hideKeyboard(password)

                login()
            }

            R.id.logout_button -> logout()
        }
    }

    @Suppress("DEPRECATION")
    inner class LoadingTask : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            mProgressBar.visibility = View.VISIBLE
            contentView.visibility = View.GONE
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // activity!! throws if the fragment is detached before the task runs.
            stationId = activity!!.resources.getInteger(R.integer.stationId)

            // The loop never breaks, so when several stations have authenticated content, the last
            // one in the list wins.
            for (station in model.stations) {
                if (station.hasAuthenticatedLiveContent()) {
                    stationWithAC = station
                }

                if (station.id == stationId) {
                    phone = station.donationPhone.orEmpty()
                }
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            // The view may have been destroyed while the task ran; touching the binding then would
            // fail.
            if (view == null) return
            mProgressBar.visibility = View.GONE
            contentView.visibility = View.VISIBLE

            updateViews()
        }
    }

    /**
     * Also called by logout with empty strings, which overwrites the stored credentials.
     */
    internal fun saveAuthentication() {
        App.getSettings().userLogin = mUserName
        App.getSettings().userPassword = userPassword
    }

    private fun login() {
        mUserName = loginName.text.toString()
        userPassword = password.text.toString()

        // Username is checked first: with both fields empty, only the username message appears and
        // no request is made.
        if (mUserName.isNullOrEmpty()) {
            showMessage(getString(R.string.authenticated_username_is_empty))
            return
        }

        if (userPassword.isNullOrEmpty()) {
            showMessage(getString(R.string.authenticated_password_is_empty))
            return
        }

        CheckCredsTask().execute()
    }

    private fun logout() {
        // Hides both layouts, so no second login or logout can be tapped while the restart
        // happens.
        showProgressBar()

        mUserName = ""
        userPassword = ""

        saveAuthentication()
        Httpx.uninstallBasicAuthenticator()

        reloadApp()
    }

    internal fun reloadApp() {
        App.restart(requireContext())
    }

    @Suppress("DEPRECATION")
    private inner class CheckCredsTask : AsyncTask<Void?, Void?, Boolean>() {
        override fun onPreExecute() {
            showProgressBar()
        }

        override fun doInBackground(vararg params: Void?): Boolean {
            // Chooses the path by the station's isAuthenticatedLiveContent flag, which is a
            // separate member from hasAuthenticatedLiveContent() used during loading.
            return if (stationWithAC!!.isAuthenticatedLiveContent) {
                loginViaStationEndpoint()
            } else {
                checkCredsViaSomeFeedEndpoint()
            }
        }

        override fun onPostExecute(loggedin: Boolean) {
            // On success the credentials are saved, and the app restarts only if the fragment is
            // still attached. On failure the error toast and layout reset happen only while a view
            // exists, so the progress bar is cleared.
            if (loggedin) {
                saveAuthentication()
                if (isAdded) reloadApp()
            } else if (view != null) {
                showErrorMessage()
                updateViews()
            }
        }

        fun loginViaStationEndpoint(): Boolean {
            // Basic auth uses the registration credentials from the model. The typed username and
            // password travel HTML-encoded in the XML body as email and code. The cast throws if
            // creds holds another type.
            val credentials = model.registration.creds.get() as Credentials
            val username = credentials.username
            val password = credentials.password

            try {
                // The base URL can be overridden by a system property; with a station id of 42 the
                // path ends in stations/42/authenticated_content.xml.
                Httpx.request(
                    System.getProperty("stationsApi.baseUrl", "https://www.stations-api.example").toHttpUrl().newBuilder()
                        .addPathSegment("stations")
                        .addPathSegment(stationWithAC!!.id.toString())
                        .addPathSegment("authenticated_content.xml")
                        .build()
                )
                    .authBasic(username, password)
                    .post(Httpx.MEDIA_TYPE_XML, String.format("""
                        |<?xml version="1.0" encoding="UTF-8"?>
                        |<authenticated-content>
                        |<station-id type="integer">%s</station-id>
                        |<content-type>LiveStream</content-type>
                        |<authentication-email>%s</authentication-email>
                        |<authentication-code>%s</authentication-code>
                        |</authenticated-content>""".trimMargin(),
                        stationId, mUserName?.let(TextUtils::htmlEncode), userPassword?.let(TextUtils::htmlEncode))
                    )
                    .execute().run {
                        // A non-success status falls through to return false; a null parse result
                        // or null authenticated flag also yields false.
                        if (isSuccessful) {
                            val loginData: LogingData? = RadioBookmarkClient.parseLogin(body!!.byteStream())

                            return loginData?.authenticated ?: false
                        }
                    }
            } catch (e: UnsupportedEncodingException) {
                // Both exception types are only printed, and the method then returns false.
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return false
        }

        fun checkCredsViaSomeFeedEndpoint(): Boolean {
            // Takes the first layout in displayAuthenticated mode with a non-empty feed URL; if
            // none exists, the check fails without any network call.
            val stationLayout: StationLayout? = FluentIterable.from(stationWithAC!!.stationLayouts)
                .firstMatch {
                    it.authenticateMode == StationLayout.AuthenticateMode.displayAuthenticated &&
                         !it.feedUrl.isNullOrEmpty()
                }
                .orNull()
            if (stationLayout == null) return false

            try {
                // A HEAD request with the typed credentials counts as valid only on exactly 200;
                // use closes the response on every path.
                Httpx.request(stationLayout.feedUrl)
                    .head()
                    .authBasic(mUserName, userPassword)
                    .addHeader("Accept-Encoding", "")
                    .execute().use { resp ->
                        return resp.code == HttpURLConnection.HTTP_OK
                    }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return false
        }
    }

    internal fun updateViews() {
        // Reloads the name from settings, discarding typed but unsaved text, so the logout layout
        // shows the stored login.
        mUserName = App.getSettings().userLogin
        mProgressBar.visibility = View.GONE

        // Layout choice follows the model's authorization state, not the result of this fragment's
        // last check.
        if (model.isRbmUserAuthorized) {
            mLayoutLogin.visibility = View.GONE
            mLayoutLogout.visibility = View.VISIBLE
            mCurrentLoginTextView.text = mUserName
        } else {
            mLayoutLogin.visibility = View.VISIBLE
            mLayoutLogout.visibility = View.GONE
        }
    }

    /**
     * Hides both layouts; updateViews or the app restart decides what appears next.
     */
    fun showProgressBar() {
        mProgressBar.visibility = View.VISIBLE

        mLayoutLogin.visibility = View.GONE
        mLayoutLogout.visibility = View.GONE
    }

    fun showErrorMessage() {
        showMessage(getString(R.string.authenticated_failed))
    }

    private fun showMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
