package com.calravel.pma.feature.main.view

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.calravel.App
import com.calravel.R
import com.calravel.common.ktx.android.setDisplaying
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.commons.funx.Funx
import com.calravel.databinding.ActivityMainBinding
import com.calravel.databinding.LayoutPledgeCenterImageBinding
import com.calravel.fragments.LoginFragment
import com.calravel.model.StationUtils
import com.calravel.pma.core.navigation.AppNavigator
import com.calravel.pma.core.navigation.NavUtils
import com.calravel.pma.core.navigation.NavigationHandler
import com.calravel.pma.core.navigation.NavigationHelper
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.core.navigation.NavigationRequests
import com.calravel.pma.core.navigation.PmaMainNavigator
import com.calravel.pma.feature.favorites.view.FavoriteSettingFragment
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment
import com.calravel.pma.feature.main.presenter.MainActivityViewModel
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.messaging.view.TopicListFragment
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl
import com.calravel.pma.feature.tutorial.interactor.ShouldShowTutorialUseCase
import com.calravel.pma.feature.tutorial.view.TutorialActivity
import com.calravel.pra.app.notifications.promptUserToChangeNotificationSettings
import com.calravel.pra.migration.app.MigrationHelper
import com.calravel.rbm.data.Station
import com.calravel.rbm.impl.TimeUtils
import com.calravel.utils.DialogUtils
import com.calravel.utils.UpdateChecker

import dagger.hilt.android.AndroidEntryPoint

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    internal val vb by lazy(LazyThreadSafetyMode.NONE) { ActivityMainBinding.inflate(layoutInflater) }

    internal val navigationIssue = NavigationIssue()
    private val navigator: AppNavigator = object : PmaMainNavigator(this) {
        override fun navigate(
            request: NavigationRequest,
            handlers: Map<Class<out NavigationRequest>, NavigationHandler<*>>
        ) {
            super.navigate(request, handlers)
            if (request is NavigationRequests.ByFragmentClass) {
                val fragmentClass = request.fragmentClass
                if (fragmentClass in setOf(LiveFragment::class.java,
                        LoginFragment::class.java)) {
                    initActionBar()
                } else {
                    vb.toolbarRoot.setToolbarCustomView(null, null)
                    supportActionBar?.setDisplayShowCustomEnabled(false)
                    supportActionBar?.setDisplayShowTitleEnabled(true)
                }
            }
            navigationIssue.onNavigation(request)
        }
    }
    private val pledgeIconViewModel: PledgeIconViewModel by viewModels()

    private val vm: MainActivityViewModel by viewModels()
    @set:Inject
    internal var pbsSsoApiImpl: PbsSsoApiImpl? = null

    lateinit var requestPermissionLauncher: ActivityResultLauncher<String>

    internal fun initActionBar() {
        val supportActionBar = supportActionBar ?: return
        supportActionBar.setTitle(R.string.app_name)
        supportActionBar.setDisplayShowCustomEnabled(true)
        supportActionBar.setDisplayShowTitleEnabled(false)
        val b = LayoutPledgeCenterImageBinding.inflate(layoutInflater)
        val root = b.root
        NavigationHelper.setupHeaderLogo(root, R.id.header_logo)
        b.pledgeImageView.setOnClickListener { onPledgeClicked(this) }
        val showPledgeButton = resources.getBoolean(R.bool.showPledgeButton)
        val pledgeImageView = b.pledgeImageView
        pledgeImageView.setDisplaying(showPledgeButton)
        setToolbarCustomView(b.root, FrameLayout.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL))
        pledgeIconViewModel.pledgeIconColorUpdates.removeObservers(this)
        pledgeIconViewModel.pledgeIconColorUpdates.observe(this) { pledgeImageView.setColorFilter(it) }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        setChildSecurityCheckEnabled(false)
        super.onCreate(savedInstanceState)

        if (isFinishing) {
            return
        }
        pbsSsoApiImpl?.registerForResults(this)

        setContentView(vb.root)
        setSupportActionBar(vb.toolbarRoot.toolbar)

        // Set the drawer toggle as the DrawerListener
        vb.drawerLayout.setDrawerShadow(R.drawable.shadow, Gravity.LEFT)
        mDrawerToggle = object : ActionBarDrawerToggle(
            this,
            vb.drawerLayout,
            R.string.ab_navigation_menu_open_cd,
            R.string.ab_navigation_menu_close_cd
        ){
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                setHomeAsUpIndicator(navIcon)
                supportActionBar!!.setHomeActionContentDescription(R.string.ab_navigation_menu_open_cd)

                supportInvalidateOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                setHomeAsUpIndicator(backIcon)
                supportActionBar!!.setHomeActionContentDescription(R.string.ab_navigation_menu_close_cd)

                supportInvalidateOptionsMenu()
            }
        }
        vb.drawerLayout.addDrawerListener(mDrawerToggle!!)
        // Hide the default drawer indicator
        mDrawerToggle!!.setDrawerIndicatorEnabled(false)
        onNavigationIconClickListener = Runnable {
            toggleMenu()
        }
        // Set the initial icon
        mDrawerToggle!!.setHomeAsUpIndicator(navIcon)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setHomeActionContentDescription(R.string.ab_navigation_menu_open_cd)

        // Show streams updated dialog
        if (StationUtils.isStreamsChanged) {
            DialogUtils.showInfoDialog(this, getString(R.string.streams_updated))
            StationUtils.isStreamsChanged = false
        }

        // Check for updates with In-App Update API
        InAppUpdateHelper.checkForUpdateAvailability(this)
        UpdateChecker.checkVersion(this)

        //Start rate app dialog logic
        if (resources.getBoolean(R.bool.rateApp)) {
            validateRateAppDialog()
        }

        // Check for migration from PRA
        MigrationHelper.check(this)

        setNavigator(navigator)

        // Show a dialog whenever the messaging topics have changed
        vm.showFcmTopicChangedDialog.observe(this) { showFcmTopicChangedDialog() }

        vm.showPbsExpirationPrompt.observe(this) { showPbsExpirationPrompt(it) }
        vm.showNotificationSettingsPrompt.observe(this) { showNotificationSettingsPrompt() }

        // Register the launcher to receive POST_NOTIF permission outcome
        requestPermissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // Notify the ViewModel that notifications are authorized
                vm.onUserAcceptsNotificationPermission()
            } else {
                vm.onUserDeniesNotificationPermission()
            }
        }

        vm.requestNotificationPermissions.observe(this) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermissionApi33()
            }
        }

        (applicationContext as App).navigation.router.navigate(LiveFragment::class.java)
    }

    private fun requestNotificationPermissionApi33() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            ) {
                //TODO: Add the announce messaging
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

            } else {
                // Directly ask for the permission.
                // It will only show the pop-up if not permanently denied.
                // If permanently denied, it shows nothing.
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    private fun showFcmTopicChangedDialog() {
        AlertDialog.Builder(this)
            .setMessage(R.string.messaging_service_topics_changed)
            .setPositiveButton(R.string.messaging_service_settings_dlg_button) { _, _ -> openTopicSetting() }
            .setNegativeButton(R.string.rate_app_select_not_now, null)
            .show()
    }

    private fun openTopicSetting() {
        val app =
            App.ctx()!!
        app.navigation.router.navigate(TopicListFragment::class.java)
    }

    private fun showPbsExpirationPrompt(time: ZonedDateTime) {
        val formattedDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
            .format(time)
        val model = getModel()
        val url = NavUtils.getCurrentOrMainStationProp(model,
            Station::renewalUrl)
        val uri = Uri.parse(url)
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setMessage(getString(R.string.pbs_mvault_expiration, formattedDate))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton("Renew") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            .show()
    }

    private fun showNotificationSettingsPrompt() {
        promptUserToChangeNotificationSettings(this)
    }

    // Drawer-menu Toggle
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    var backIcon: Drawable? = null
        get() {
            if (field == null) {
                field = resources.getDrawable(R.drawable.abc_ic_ab_back_material, theme)
                field!!.mutate().setColorFilter(
                    resources.getColor(R.color.actionbar_icons),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            return field
        }
        private set

    var navIcon: Drawable? = null
        get() {
            if (field == null) {
                field = resources.getDrawable(R.drawable.ic_action_menu, theme)
                field!!.setColorFilter(
                    resources.getColor(R.color.actionbar_icons_navigation),
                    PorterDuff.Mode.MULTIPLY
                )
            }
            return field
        }
        private set

    var onNavigationIconClickListener: Runnable? = null
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle!!.syncState()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleStartingIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        waitingForSecondBackPress = false
    }
    override fun onResumeFragments() {
        super.onResumeFragments()
        if (ShouldShowTutorialUseCase.invoke()) {
            startActivity(Intent(this, TutorialActivity::class.java))
        }
    }

    override fun onResumePostCreate() {
        super.onResumePostCreate()
        handleStartingIntent(getIntent())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pass any configuration change to the drawer toggles
        mDrawerToggle!!.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onNavigationIconClickListener?.run()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun setToolbarCustomView(view: View?, layoutParams: FrameLayout.LayoutParams?) {
        vb.toolbarRoot.setToolbarCustomView(view, layoutParams)
    }

    private fun validateRateAppDialog() {

        val applicationVersionCode: String? = App.getSettings().appVersion
        var versionCode: String?
        try {
            versionCode = this.packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            versionCode = ""
            e.printStackTrace()
        }

        if (applicationVersionCode.equals(versionCode, ignoreCase = true)) {

            //If this application is in its current version then proceed, if not reset the counter values
            showRateAppDialogIfStartsCountIsOk()
        } else {
            App.getSettings().apply {
                appVersion = versionCode
                rateDialogCounter = 0
                rateDialogLastShowTime = System.currentTimeMillis()
            }
        }
    }

    private fun showRateAppDialogIfTimeIsOk() {
        if (App.getSettings().rateDialogCounter < RATE_DIALOG_MAX_SHOW_COUNT) {
            val curTime = System.currentTimeMillis()
            if (curTime - App.getSettings().rateDialogLastShowTime > TimeUtils.days(7)) {
                App.getSettings().rateDialogLastShowTime = System.currentTimeMillis()
                App.getSettings().rateDialogCounter = App.getSettings().rateDialogCounter + 1
                showRateAppDialog()
            }
        }
    }

    private fun showRateAppDialogIfStartsCountIsOk() {
        val rateDialogCounter = App.getSettings().rateDialogCounter
        val startsCount = App.getSettings().startsCount
        val startsThreshold = Res.intg(R.integer.rateApp_starts_threshold)
        val nextRateDialogCounter = rateDialogCounter + 1
        if (rateDialogCounter < RATE_DIALOG_MAX_SHOW_COUNT && startsCount > startsThreshold * nextRateDialogCounter) {
            App.getSettings().rateDialogLastShowTime = System.currentTimeMillis()
            App.getSettings().rateDialogCounter = nextRateDialogCounter
            showRateAppDialog()
        }
    }

    private fun showRateAppDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(this.resources.getString(R.string.rate_app_dialog_title))
        builder.setMessage(this.resources.getString(R.string.rate_app_dialog_description))

        builder.setCancelable(false).setPositiveButton(
            getString(R.string.rate_app_select_rate_app))
        { _, _ ->
            disableRateDialog()
            visitGooglePlay()
        }
        builder.setNegativeButton(getString(R.string.rate_app_select_not_now))
        { dialog, _ -> dialog.cancel() }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun disableRateDialog() {
        App.getSettings().rateDialogCounter = RATE_DIALOG_MAX_SHOW_COUNT
    }

    private fun visitGooglePlay() {
        try {
            this.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun handleStartingIntent(intent: Intent) {
        val starterData = intent.getBundleExtra(EXTRA_STARTER_DATA)
        CloudMessagingNotificationHelper.handleStartingOptions(this, starterData)
    }

    fun showMenu() {
        vb.drawerLayout.openDrawer(Gravity.LEFT)
    }

    fun closeMenu() {
        vb.drawerLayout.closeDrawer(Gravity.LEFT)
    }

    fun toggleMenu() {
        if (vb.drawerLayout.isDrawerVisible(Gravity.LEFT)) {
            vb.drawerLayout.closeDrawer(Gravity.LEFT)
        } else {
            vb.drawerLayout.openDrawer(Gravity.LEFT)
        }
    }
    private var waitingForSecondBackPress = false
    override fun onBackPressed() {
        if (navigationIssue.onBackPressed()) { return }


        if (vb.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            vb.drawerLayout.closeDrawer(Gravity.LEFT)
        } else  {
            val lastNavigation = navigator.lastFragmentClass
            when (lastNavigation) {
                LiveFragment::class.java -> {
                    if (waitingForSecondBackPress) {
                        waitingForSecondBackPress = false
                        App.close()
                        super.onBackPressed()
                    } else {
                        waitingForSecondBackPress = true
                        Handler().postDelayed({ waitingForSecondBackPress = false }, 2000)
                        Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show()
                    }
                }
                else -> {
                    App.ctx()!!.navigation.router.navigate(LiveFragment::class.java)
                }
            }
        }
    }



    inner class NavigationIssue {
        var subscreens: Set<Class<out Fragment>> = getSubScreens()

        fun onNavigation(request: NavigationRequest) {
            Funx.match(request)
                .`is`(NavigationRequests.ByFragmentClass::class.java)
                .yield { request -> (request as NavigationRequests.ByFragmentClass).fragmentClass }
                .toJavaOptional()
                .filter { fragmentClass -> subscreens.contains(fragmentClass) }
                .ifPresent {
                    mDrawerToggle!!.setHomeAsUpIndicator(backIcon)
                    onNavigationIconClickListener = Runnable {
                        onBackPressed()
                    }
                }
            val targetClass = (request as? NavigationRequests.ByFragmentClass)?.fragmentClass
            if (targetClass != null && targetClass !in subscreens) {
                mDrawerToggle!!.setHomeAsUpIndicator(navIcon)
                onNavigationIconClickListener = Runnable {
                    toggleMenu()
                }
            }
        }

        fun onBackPressed() : Boolean {
            val lastFragmentClass = navigator.lastFragmentClass
            if (lastFragmentClass !in subscreens) return false
            val app =
                App.ctx()!!
            app.navigation.router.navigate(HelpAndSupportFragment::class.java)
            mDrawerToggle!!.setHomeAsUpIndicator(navIcon)
            onNavigationIconClickListener = Runnable {
                toggleMenu()
            }
            return true
        }

        private fun getSubScreens(): HashSet<Class<out Fragment>> =
            HashSet(listOf(FavoriteSettingFragment::class.java,
                TopicListFragment::class.java, AccountSettingsFragment::class.java))
    }

    companion object {
        private const val RATE_DIALOG_MAX_SHOW_COUNT = 2
        private const val TAG = "MainActivity"
        val EXTRA_STARTER_DATA = App.keys.extra("STARTER_DATA")
    }
}
