/*
 * Runs app startup as a splash screen that reacts to a shared initialization state subject. It
 * subscribes while resumed and disposes in onStop, turning each state into a dialog, a toast, or a
 * child activity started for result. Those results are pushed back into the same subject, either
 * completing it or emitting RESTART_BRANDED. Completion schedules the main activity so the splash
 * stays up at least SPLASH_TIME after onCreate, and it is opened only once a WebView provider
 * check passes.
 */
package com.calravel.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog.Builder
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.webkit.WebViewCompat
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.commons.connection.http.Httpx
import com.calravel.databinding.SplashScreenBinding
import com.calravel.pma.core.imageloader.ImageLoader
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.registration.view.RegistrationActivity
import com.calravel.pra.initialization.Initialization
import com.calravel.pra.initialization.Initialization.State.*
import com.calravel.rbm.impl.TimeUtils
import com.calravel.utils.DrawableCache
import com.calravel.utils.LogUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.Subject

@SuppressLint("CustomSplashScreen")
class InitialActivity : BaseActivity() {

    /**
     * The binding is created lazily on first access without synchronisation, so it must only be
     * used from the main thread.
     */
    private val vb: SplashScreenBinding by lazy(LazyThreadSafetyMode.NONE) { SplashScreenBinding.inflate(layoutInflater) }

    /**
     * Set in onCreate and read by startDelayedMainActivity to work out how much splash time
     * remains.
     */
    private var mStartingTime: Long = 0
    /**
     * A single listener is reused across resume cycles; it keeps the latest Disposable so that
     * each new subscription disposes the previous one.
     */
    private val initListener = AppInitListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        turnScreenOnAndKeyguardOff()

        setContentView(vb.root)

        setChildSecurityCheckEnabled(false)

        isStarting = true
        mStartingTime = System.currentTimeMillis()
    }

    fun turnScreenOnAndKeyguardOff() {
        // From O_MR1 the activity attributes replace the deprecated window flags; keyguard
        // dismissal is requested only from O, so older devices only show over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            @Suppress("DEPRECATION") run {
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                )
            }
        }

        // requestDismissKeyguard is passed a null callback, so the outcome of the dismissal
        // request is not reported back.
        val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            km.requestDismissKeyguard(this, null);
        }
    }

    /**
     * Clears the same attributes or window flags that turnScreenOnAndKeyguardOff sets; it makes no
     * keyguard call.
     */
    fun turnScreenOffAndKeyguardOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(false)
            setShowWhenLocked(false)
        } else {
            @Suppress("DEPRECATION") run {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Subscribing here and disposing in onStop means the listener only receives states while
        // the screen is visible. What a new subscription sees of earlier states depends on the
        // subject implementation.
        subscribeToAppInitializer()
    }

    override fun onStop() {
        unsubscribeFromAppInitializer()
        super.onStop()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        vb.splashImageView.setImageResource(R.drawable.splash_screen_bg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // After registration succeeds, the basic authenticator is installed from stored
            // credentials before the subject completes, so work started on completion already has
            // them; cancelling registration closes the splash.
            REGISTER_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (model.isRbmUserAuthorized) {
                        Httpx.installBasicAuthenticator(
                            App.getSettings().userLogin,
                            App.getSettings().userPassword
                        )
                    }
                    // Completing the shared subject is what leads AppInitListener.onComplete to
                    // schedule the main activity.
                    initialization().onComplete()
                } else {
                    LogUtils.d(TAG, "Registration canceled")
                    finish()
                }
            }

            SELECT_FAVORITE_STATION_CODE -> {
                // On cancel nothing changes and the select-station button stays visible, so the
                // user can try again.
                if (resultCode == Activity.RESULT_OK) {
                    vb.progressBar.visibility = View.VISIBLE
                    vb.selectStation.visibility = View.GONE
                    initialization().onNext(RESTART_BRANDED)
                }
            }
        }
    }

    private fun subscribeToAppInitializer() {
        // observeOn moves delivery to the main thread, because every handler touches views, shows
        // dialogs or starts activities, whatever thread emits the state.
        initialization()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(initListener)

    }

    private fun unsubscribeFromAppInitializer() {
        initListener.unsubscribe()
    }

    /**
     * Both account-deletion dialogs hide the progress bar and offer only an exit button, which
     * closes the app.
     */
    fun showAccountDeletionDone() {
        if (vb.progressBar != null) {
            vb.progressBar.visibility = View.GONE
        }
        Builder(this).setMessage(R.string.account_deletion_account_was_deleted)
            .setNeutralButton(R.string.dialog_exit) { _, _ ->
                App.close()
            }.show()
    }

    fun showAccountDeletionInProgress() {
        if (vb.progressBar != null) {
            vb.progressBar.visibility = View.GONE
        }
        Builder(this).setMessage(R.string.account_deletion_still_processing)
            .setNeutralButton(R.string.dialog_exit) { _, _ ->
                App.close()
            }.show()
    }

    fun showConnectionProblemMessage() {

        val dialog = Builder(this)

        dialog.setTitle(getString(R.string.no_network_title))
        dialog.setMessage(getString(R.string.no_network_description))
        // The dialog cannot be dismissed, so the user must either exit or push RETRY into the same
        // subject this screen observes.
        dialog.setCancelable(false)
        dialog.setNegativeButton(getString(R.string.initial_activity_exit)) { _, _ ->
            App.close()
        };
        dialog.setPositiveButton(getString(R.string.initial_activity_retry)) { _, _ ->
            initialization().onNext(Initialization.State.RETRY)
        }
        dialog.create().show()
    }

    fun startNonBranded() {
        // Swaps the progress bar for the select-station button; tapping it opens station
        // selection, whose result arrives under SELECT_FAVORITE_STATION_CODE.
        vb.selectStation.visibility = View.VISIBLE
        vb.progressBar.visibility = View.GONE

        vb.selectStation.setOnClickListener { view ->
            val intent = AddStationActivity.getIntentSelectPrimaryStation(this)
            startActivityForResult(intent, SELECT_FAVORITE_STATION_CODE)
        }
    }

    fun startRegistration() {
        val intent = Intent(this, RegistrationActivity::class.java)
        startActivityForResult(intent, REGISTER_CODE)
    }

    fun startDelayedMainActivity() {
        // Waits only for the remaining splash time, clamped at zero. If SPLASH_TIME were 1000 ms
        // and 300 ms had passed since onCreate, the delay is 700 ms; after 1500 ms it is 0.
        val delay = Math.max(0L, SPLASH_TIME - (System.currentTimeMillis() - mStartingTime))
        Handler(Looper.getMainLooper()).postDelayed({
            startMainActivityAndUiCheck()
        }, delay)
    }

    private fun startMainActivityAndUiCheck() {
        // A null package means no WebView provider is enabled. In that case the main activity is
        // not started; the dialog offers either the provider's settings page or exit. The check is
        // skipped when isAmazonDevice matches.
        val currentWebViewPackage: PackageInfo? = WebViewCompat.getCurrentWebViewPackage(this);
        if (currentWebViewPackage == null && !isAmazonDevice()) {
            Builder(this)
                .setMessage("No WebView provider enabled. Please enable it in app settings.")
                .setPositiveButton("Enable WebView") { _, _ ->
                    openAppSettingsOfAndroidWebView()
                }
                .setNegativeButton("Exit") { _, _ ->
                    App.close()
                }
                .show()
        } else {
            startMainActivity()
        }
    }

    private fun isAmazonDevice(): Boolean {
        // Compares Build.MANUFACTURER case-insensitively.
        return Build.MANUFACTURER.equals("Amazon", ignoreCase = true)
    }

    private fun openAppSettingsOfAndroidWebView() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

        // Picks the provider package with the same manufacturer check and opens that package's
        // app-details settings page.
        val webviewPackage = if (isAmazonDevice()) "com.amazon.webview.chromium" else "com.google.android.webview"
        intent.data = Uri.fromParts("package", webviewPackage, null)
        startActivity(intent)
    }

    private fun startMainActivity() {
        // Icon fetches are started before MainActivity launches, so they run while it opens.
        preloadStreamPickerIcons()

        val intent = Intent(this, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_STARTER_DATA, getIntent().extras)
        startActivity(intent)
        // finish removes the splash from the back stack; the start count is increased only on this
        // path into the main activity.
        finish()
        App.getSettings().increaseStartsCount()
    }

    private fun preloadStreamPickerIcons() {
        val stations = model.stations

        for (station in stations) {
            // The four optional logo URLs are fetched only when non-null, while channelLogo is
            // passed to ImageLoader as is.
            station.activeHeaderLogoUrl?.let {
                DrawableCache.fetchDrawble(it, null)
            }
            station.headerLogoUrl?.let {
                DrawableCache.fetchDrawble(it, null)
            }
            station.channelActiveLogo?.let {
                DrawableCache.fetchDrawble(it, null)
            }
            station.channelInactiveLogo?.let {
                DrawableCache.fetchDrawble(it, null)
            }

            ImageLoader.load(station.channelLogo)
        }
    }

    /**
     * Bridges initialization states to the UI; because each onSubscribe disposes the stored
     * Disposable first, this listener keeps at most one live subscription.
     */
    inner class AppInitListener() : Observer<Initialization.State> {

        private var disposable: Disposable? = null

        override fun onSubscribe(disposable: Disposable) {
            resubscribe(disposable)
        }

        override fun onNext(t: Initialization.State) {
            // Any state not listed, such as RETRY or RESTART_BRANDED, is ignored here.
            when (t) {
                ACCOUNT_DELETION_DONE -> {
                    showAccountDeletionDone()
                }

                ACCOUNT_DELETION_IN_PROGRESS -> {
                    showAccountDeletionInProgress()
                }

                REQUESTING_STATION_SELECTION -> {
                    startNonBranded()
                }

                REQUESTING_REGISTRATION -> {
                    startRegistration()
                }

                CONNECTION_ESTABLISHED -> {
                    App.toast(getString(R.string.initial_activity_connection_is_established))
                }

                SERVICE_ERROR_RETRY -> {
                    App.toast(R.string.connection_error_retry)
                }

                CONNECTION_ERROR -> {
                    showConnectionProblemMessage()
                }

                else -> {
                }

            }
        }

        /**
         * Under the Rx contract an error ends the stream, so after this toast no further states or
         * completion arrive through this subscription.
         */
        override fun onError(e: Throwable) {
            App.toast(getString(R.string.initial_activity_error_occurred))
        }

        override fun onComplete() {
            this@InitialActivity.startDelayedMainActivity()
        }

        fun unsubscribe() {
            // The safe call makes this a no-op before the first subscription.
            disposable?.dispose()
        }

        private fun resubscribe(disposable: Disposable) {
            unsubscribe()
            this.disposable = disposable
        }
    }

    /**
     * All subscriptions and pushed states go through the App-wide initialization object, so the
     * subject outlives this activity.
     */
    private fun initialization(): Subject<Initialization.State> {
        return App.ctx().initialization.state
    }

    companion object {
        private val TAG = InitialActivity::class.java.simpleName

        /**
         * Request codes tell apart the station-selection and registration results handled in
         * onActivityResult.
         */
        private const val SELECT_FAVORITE_STATION_CODE = 1
        private const val REGISTER_CODE = 2

        private val SPLASH_TIME = TimeUtils.seconds(1)
    }
}
