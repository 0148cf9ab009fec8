/*
 * Turns menu key arrays in app resources into MenuItem lists, and builds NavigationRequest objects
 * for fragments, activities, browser links and external apps. An instance created through
 * forAppMenu reads the main and more arrays once, at construction. Each array entry is either a
 * legacy key string resolved by menuItemLegacy or a reference to a nested typed array resolved by
 * toMenuItem. Legacy keys map to a fixed set of screens, with a resource-name fallback for web
 * pages. The main list drops login items when the model reports no authenticated content. The
 * companion's helpers build requests without an instance, and createDonationNavigation waits until
 * navigation time to look up its URL.
 */
package com.calravel.pma.core.navigation

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.CharSequenceValue
import com.calravel.commons.extension.android.OtherTypeValue
import com.calravel.commons.extension.android.ReferenceValue
import com.calravel.commons.extension.android.iterator
import com.calravel.fragments.BookmarksFragment
import com.calravel.fragments.EditStationsFragment
import com.calravel.fragments.LoginFragment
import com.calravel.model.Model
import com.calravel.news.NewsFragment
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.pma.feature.allegsw.membership.view.AllegswMembershipLoginActivity
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.pma.feature.main.view.WebFragment
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.search.SearchFragment
import com.calravel.pra.metrics.MetricsHelper

/** Builds the app menu items and navigation requests from resources */
class NavigationDatasource private constructor(private val context: Context) {
    /**
     * Read through the application on every access, so filterLogin sees the model state at
     * construction time. The application context must be an App, otherwise the cast throws
     * ClassCastException.
     */
    private val model: Model
        get() {
            val app = context.applicationContext as App
            return app.model()
        }

    /**
     * Initialised in declaration order during construction, so mainMenuItems and moreMenuItems
     * must stay above menuItems, which joins them with the main items first. Only the main list
     * goes through filterLogin.
     */
    val mainMenuItems: List<MenuItem> = filterLogin(
        createMenuList(R.array.menuMainItemKeys)
    )
    val moreMenuItems: List<MenuItem> = createMenuList(R.array.menuMoreItemKeys)
    /**
     * These lists are fixed when the instance is created, so a later change in authentication
     * needs a fresh instance from forAppMenu.
     */
    val menuItems: List<MenuItem> = mainMenuItems + moreMenuItems

    /**
     * Walks a typed array whose entries are either plain key strings or references to nested
     * arrays. Entries that resolve to null are skipped, so the result keeps the array's order but
     * can be shorter than the array.
     */
    private fun createMenuList(arrayId: Int): List<MenuItem> {
        val itemKeys = context.resources.obtainTypedArray(
            arrayId
        )
        return buildList {
            for (box in itemKeys.iterator()) {
                // An entry of any other type is logged and skipped rather than failing the whole
                // menu.
                when (box) {
                    is CharSequenceValue -> menuItemLegacy(box.string)?.also { add(it) }
                    is ReferenceValue -> menuItemFromArray(box)?.also { add(it) }
                    is OtherTypeValue -> Log.w(
                        TAG,
                        "Incorrect menu item"
                    )
                }
            }
        }.also {
            // Recycled only after buildList has finished, because the iterator reads from this
            // TypedArray while the list is built.
            itemKeys.recycle()
        }
    }

    /**
     * Resolves a reference entry to its own typed array, and recycles that array once toMenuItem
     * has read the values it needs.
     */
    private fun menuItemFromArray(item: ReferenceValue): MenuItem? {
        val resId = item.value
        val typedArray = context.resources.obtainTypedArray(
            resId
        )
        val menuItem = typedArray.toMenuItem()
        typedArray.recycle()
        return menuItem
    }

    /**
     * Expects values by position: index 0 is the title string, index 1 a drawable reference and
     * index 2 a navigation URI string, read in that order through idx. A missing value at any step
     * logs a warning and yields null. Items built here get an empty key, so key checks such as
     * filterLogin and isItemOnDemand never match them.
     */
    private fun TypedArray.toMenuItem(): MenuItem? {
        var idx = 0
        val name = getString(idx++)
        if (name == null) {
            Log.w(
                TAG,
                "No proper title for menu item provided"
            )
            return null
        }
        // getResourceId returns the default 0 when the slot is absent or holds no resource, and
        // that case counts as a missing icon.
        val icon = getResourceId(idx++, 0)
        if (icon == 0) {
            Log.w(
                TAG,
                "No proper drawable resource for menu item provided"
            )
            return null
        }
        val navigationUriString = getString(idx++)
        if (navigationUriString == null) {
            Log.w(
                TAG,
                "No navigation URI for menu item provided"
            )
            return null
        }
        // A null from NavigationUri.from or from toNavigationRequest falls through to the warning
        // below.
        val navigationUri = NavigationUri.from(navigationUriString)
        val navRequest = navigationUri?.toNavigationRequest(context)
        if (navRequest != null) {
            return MenuItem(/* key = */
                "", name, icon, navRequest
            )
        }
        Log.w(
            TAG,
            "Can't create navigation request from provided URI: $navigationUriString"
        )
        return null
    }

    /**
     * Keeps every item when the model has authenticated content. Otherwise it removes the items
     * keyed by the LoginFragment class name or ALLEGSW_MEMBERSHIP_LOGIN, which are the keys the
     * legacy login branches assign.
     */
    private fun filterLogin(
        items: List<MenuItem>
    ): List<MenuItem> {
        if (model.hasAuthenticatedContent()) {
            return items
        } else {
            return items.filter {
                it.key != LoginFragment::class.java.name
                        && it.key != ALLEGSW_MEMBERSHIP_LOGIN
            }
        }
    }

    /**
     * Resolves a legacy key string to a MenuItem, or to null for unknown keys. Three keys are
     * matched exactly first. The rest pass through an alias table into a category, so short names
     * such as "Live" and fully qualified class names reach the same branch.
     */
    private fun menuItemLegacy(
        menuKey: String
    ): MenuItem? {
        val keyName: String
        val keyParam: String
        // WebFragment keys carry their parameter directly after the class name with no separator,
        // e.g. "com.calravel.fragments.WebFragmentDonate" gives keyParam "Donate". Other keys split
        // on the first "@" only, so "Live@12" gives keyName "Live" and keyParam "12", and "Live"
        // alone gives an empty keyParam.
        if (menuKey.startsWith("com.calravel.fragments.WebFragment")) {
            keyParam = menuKey.replace("com.calravel.fragments.WebFragment", "")
            keyName = "com.calravel.fragments.WebFragment"
        } else {
            val keyParts = menuKey
                .split("@".toRegex(), limit = 2)
                .toTypedArray()
            keyName = keyParts[0]
            keyParam = if (keyParts.size == 2) keyParts[1] else ""
        }

        // For "Live@12" this gives "menuItem_Live_12_". For "Live" alone it gives
        // "menuItem_Live__", because the empty param still adds its underscore.
        val propertiesPrefix = "menuItem_" + keyName + "_" + keyParam + "_"
        // Built once per key and shared by the later copyInt calls in the live and on-demand
        // branches.
        val b = BundleConstructor(
            context, propertiesPrefix
        )

        val r = context.resources
        val packageName = context.packageName

        b.copyResId("name", "string")
            .copyResId("icon", "drawable")

        // PARTNER_APP and PBS_PASSPORT_LOGIN use their constant as the item key, while
        // MESSAGE_RECORDING keeps the full menuKey, including any "@" parameter.
        return when (keyName) {
            PARTNER_APP -> {
                val navRequest = createPartnerAppNavigation(
                    context
                )
                MenuItem(
                    context,
                    PARTNER_APP,
                    R.string.menu_partner_app_title,
                    R.drawable.menu_partner_app_icon,
                    navRequest
                )
            }

            PBS_PASSPORT_LOGIN -> {
                val navRequest = Intent(context, LoginActivity::class.java)
                    .toNavigationRequest()
                MenuItem(
                    context,
                    PBS_PASSPORT_LOGIN,
                    R.string.menu_pbs_login_title,
                    R.drawable.menu_passport_icon,
                    navRequest
                )
            }

            MESSAGE_RECORDING -> {
                // The question text is read from resources when the menu is built and travels in
                // the fragment arguments.
                val args = MessageRecordingFragment.Arguments(Bundle())
                args.question =
                    r.getString(R.string.message_recording_screen_text)
                val navRequest = NavigationRequests
                    .fragment(
                        MessageRecordingFragment::class.java,
                        args.bundle
                    )
                MenuItem(
                    context,
                    menuKey,
                    R.string.message_recording_menu_title,
                    R.drawable.message_recording_menu_icon,
                    navRequest
                )
            }

            else -> {
                // Any key not listed maps to null, so the let below is skipped and the call
                // returns null, which drops the item. Every category except "web" has its own
                // branch, and "web" falls to the final else.
                when (keyName) {
                    "com.calravel.fragments.WebFragment", "WebPage" -> "web"
                    "com.calravel.pra.search.SearchFragment", "Search" -> "search"
                    "com.calravel.fragments.LiveFragment", "Live" -> "live"
                    "com.calravel.news.NewsFragment", "News" -> "news"
                    DONATION_CLASS, "Donation" -> "donation"
                    "com.calravel.fragments.HelpAndSupportFragment", "Help" ->
                        "help"

                    "EditStations", "com.calravel.fragments.EditStationsFragment" ->
                        "editStations"

                    "Bookmarks", "com.calravel.fragments.BookmarksFragment" -> "bookmarks"
                    ALLEGSW_MEMBERSHIP_LOGIN -> "allegswMembershipLogin"
                    "Alarm", "com.calravel.pma.feature.alarm.view.AlarmFragment", "com.calravel.fragments.AlarmFragment" ->
                        "alarm"

                    "Login", "com.calravel.fragments.LoginFragment" -> "login"
                    "OnDemand", "com.calravel.fragments.OnDemandFragment" ->
                        "onDemand"

                    else -> null
                }?.let { itemJoker ->
                    when (itemJoker) {
                        "search" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    SearchFragment::class.java
                                )
                            MenuItem(
                                context,
                                SearchFragment::class.java.name,
                                R.string.menu_search_title,
                                R.drawable.menu_search_icon,
                                navRequest
                            )
                        }

                        "live" -> {
                            // The request and the MenuItem get the same args bundle, and the
                            // MenuItem also receives the original menuKey.
                            val args = b
                                .copyInt("stationId")
                                .build()
                            val navRequest = NavigationRequests
                                .fragment(
                                    LiveFragment::class.java,
                                    args
                                )
                            MenuItem(
                                context,
                                LiveFragment::class.java.name,
                                R.string.menu_live_title,
                                R.drawable.menu_live_icon,
                                navRequest,
                                args,
                                menuKey
                            )
                        }

                        "news" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    NewsFragment::class.java
                                )
                            // Unlike live and on-demand, news passes null args but still gives the
                            // MenuItem the original menuKey.
                            MenuItem(
                                context,
                                NewsFragment::class.java.name,
                                R.string.menu_news_title,

                                R.drawable.menu_news_icon,

                                navRequest,
                                null,
                                menuKey
                            )
                        }

                        "onDemand" -> {
                            // As in the live branch, stationId goes through the shared builder and
                            // both the request and the MenuItem get the args.
                            val args = b
                                .copyInt("stationId")
                                .build()
                            val navRequest = NavigationRequests
                                .fragment(
                                    OnDemandFragment::class.java,
                                    args
                                )
                            MenuItem(
                                context,
                                OnDemandFragment::class.java.name,
                                R.string.menu_on_demand_title,
                                R.drawable.menu_on_demand_icon,
                                navRequest,
                                args,
                                menuKey
                            )
                        }

                        "donation" -> {
                            // The donation request defers its URL lookup, so building this item
                            // does not read the station's renewal URL.
                            val navRequest = createDonationNavigation()
                            MenuItem(
                                context,
                                DONATION_CLASS,
                                R.string.menu_donation_title,
                                R.drawable.menu_support_icon,

                                navRequest
                            )
                        }

                        "help" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    HelpAndSupportFragment::class.java
                                )
                            MenuItem(
                                context,
                                HelpAndSupportFragment::class.java.name,
                                R.string.menu_help_and_support_title,
                                R.drawable.menu_help_icon,
                                navRequest
                            )
                        }

                        "editStations" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    EditStationsFragment::class.java
                                )
                            MenuItem(
                                context,
                                EditStationsFragment::class.java.name,
                                R.string.menu_edit_stations_title,
                                R.drawable.menu_add_icon,
                                navRequest
                            )
                        }

                        "bookmarks" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    BookmarksFragment::class.java
                                )
                            MenuItem(
                                context,
                                BookmarksFragment::class.java.name,
                                R.string.menu_bookmarks_title,
                                R.drawable.menu_bookmarks_icon,
                                navRequest
                            )
                        }

                        "allegswMembershipLogin" -> {
                            // Opens a separate activity rather than a fragment. Its key is one of
                            // the two that filterLogin removes when there is no authenticated
                            // content.
                            val navRequest = Intent(context, AllegswMembershipLoginActivity::class.java)
                                .toNavigationRequest()
                            MenuItem(
                                context,
                                ALLEGSW_MEMBERSHIP_LOGIN,
                                R.string.allegsw__navigation_menu_login_title,
                                R.drawable.allegsw__navigation_menu_login_icon,
                                navRequest
                            )
                        }

                        "alarm" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    AlarmFragment::class.java
                                )
                            MenuItem(
                                context,
                                AlarmFragment::class.java.name,
                                R.string.menu_alarm_clock_title,
                                R.drawable.menu_alarm_icon,
                                navRequest
                            )
                        }

                        "login" -> {
                            val navRequest = NavigationRequests
                                .fragment(
                                    LoginFragment::class.java
                                )
                            // This key is the LoginFragment class name that filterLogin checks.
                            MenuItem(
                                context,
                                LoginFragment::class.java.name,
                                R.string.menu_login_title,
                                R.drawable.menu_authorization_icon,
                                navRequest
                            )
                        }

                        else -> {
                            // Reached only for the "web" category, and resource names come from
                            // keyParam alone. For example,
                            // "com.calravel.fragments.WebFragmentDonate" looks up
                            // menuItemDonate_name, menuItemDonate_icon, menuItemDonate_url and the
                            // optional menuItemDonate_browser. getIdentifier returns 0 for a
                            // missing name, so the _name and _url strings must exist, since
                            // getString throws Resources.NotFoundException for an unknown id.
                            val nameResId = r.getIdentifier(
                                "menuItem$keyParam" + "_name",
                                "string", packageName
                            )
                            val iconResId = r.getIdentifier(
                                "menuItem$keyParam" + "_icon",
                                "drawable", packageName
                            )
                            val url = r.getString(
                                r.getIdentifier(
                                    "menuItem$keyParam" + "_url",
                                    "string", packageName
                                )
                            )

                            // A 0 id means the optional flag is absent. Because the flag and the
                            // station default are ORed, a flag set to false cannot turn off a
                            // station default of true.
                            val browserResId = r.getIdentifier(
                                "menuItem$keyParam" + "_browser",
                                "bool", packageName
                            )
                            // Unless the menu item's browser flag is set to true,
                            // the primary station default is used
                            val openClickInBrowser =
                                (browserResId != 0 && r.getBoolean(browserResId)) ||
                                        model.primaryStation!!.openClickInBrowser
                            val name = r.getString(nameResId)

                            // createWebNavigation returns null for a null url, and in that case no
                            // MenuItem is made.
                            createWebNavigation(url, name, openClickInBrowser)
                                ?.let { navRequest ->
                                    MenuItem(
                                        context,
                                        WebFragment::class.java.name,
                                        nameResId,
                                        iconResId,
                                        navRequest
                                    )
                                }
                        }
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "NavigationDatasource"

        /**
         * Exact legacy keys compared with keyName in menuItemLegacy. PARTNER_APP,
         * PBS_PASSPORT_LOGIN and MESSAGE_RECORDING have their own branches, and the other two are
         * entries in the alias table.
         */
        private const val PARTNER_APP = "PartnerApp"
        private const val PBS_PASSPORT_LOGIN = "PbsPassportLogin"
        private const val DONATION_CLASS = "DonationClass"
        private const val ALLEGSW_MEMBERSHIP_LOGIN = "AllegswMembershipLogin"
        private const val MESSAGE_RECORDING = "MessageRecording"

        private fun createPartnerAppNavigation(context: Context): NavigationRequest {
            val packageName = context.resources.getString(
                R.string.partnerAppPackageName
            )
            val partnerAppIntent = context
                .packageManager
                .getLaunchIntentForPackage(packageName)
            if (partnerAppIntent != null) {
                return partnerAppIntent.toNavigationRequest()
            }

            val marketUri = Uri.parse("market://details?id=$packageName")
            return Intent(
                Intent.ACTION_VIEW, marketUri
            ).toNavigationRequest()
        }

        /**
         * Each call builds a new instance, so resources and the model's authentication state are
         * read again.
         */
        fun forAppMenu(context: Context) = NavigationDatasource(context)
        /**
         * Legacy on-demand items are keyed by the OnDemandFragment class name. Items built from
         * typed arrays have an empty key and never match.
         */
        fun isItemOnDemand(it: MenuItem): Boolean {
            return OnDemandFragment::class.java.name == it.key
        }

        fun createDonationNavigation(): NavigationRequest {
            // requesting renewal/donation url on navigation and not earlier
            return NavigationRequests
                .defer {
                    // Runs only when the deferred request is executed, and App.ctx() must be
                    // non-null at that point. The URL is renewalUrl, read through
                    // NavUtils.getCurrentOrMainStationProp.
                    val model = App.ctx()!!.model()
                    val url = NavUtils.getCurrentOrMainStationProp(model) {
                        renewalUrl
                    }
                    createBrowserNavigation(url)
                }
        }

        @JvmStatic
        fun createBrowserNavigation(url: String?): NavigationRequest? {
            return NavUtils.fixHttpUrl(url)
                ?.let { intentView(it) }
        }

        /**
         * Behaves the same as createBrowserNavigation: an external ACTION_VIEW request, or null
         * when fixHttpUrl rejects the link.
         */
        fun inBrowserLinkNavigation(link: String?): NavigationRequest? {
            return NavUtils.fixHttpUrl(link)?.let { intentView(it) }
        }

        /**
         * Wraps any intent, explicit or implicit, as a request. It is used here for activities,
         * the partner app and browser views.
         */
        fun Intent.toNavigationRequest(): NavigationRequest {
            return NavigationRequests.intent(this)
        }

        /**
         * In-app counterpart of inBrowserLinkNavigation: the corrected link opens in WebActivity
         * with an optional title instead of an external viewer, and the result is null when
         * fixHttpUrl gives null.
         */
        fun inAppLinkNavigation(
            link: String?,
            title: String? = null
        ): NavigationRequest? {
            return NavUtils.fixHttpUrl(link)
                ?.let {
                    NavigationRequests
                        .intent(
                            WebActivity.Arguments(
                                it,
                                title
                            ).launcher()
                        )
                }
        }

        private fun intentView(uri: Uri): NavigationRequest {
            return Intent(Intent.ACTION_VIEW, uri).toNavigationRequest()
        }

        /**
         * Chooses between an external browser and an in-app WebFragment. A null url gives null,
         * and with inBrowser true the result can still be null if createBrowserNavigation rejects
         * the url. For the fragment, the launch args also carry a screen-name override that
         * MetricsHelper builds from the title.
         */
        @JvmStatic
        fun createWebNavigation(
            url: String?,
            title: String,
            inBrowser: Boolean
        ): NavigationRequest? {
            return if (url == null) {
                null
            } else if (inBrowser) {
                createBrowserNavigation(url)
            } else {
                val args = WebFragment.bundleOfLaunchArgs(url, title)
                args.putString(
                    MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME,
                    MetricsHelper.navigationViewScreenName(title)
                )
                NavigationRequests
                    .fragment(
                        WebFragment::class.java, args
                    )
            }
        }
    }
}
