/*
 * Shows one web page in a WebView set up from the activity's launch arguments. onViewCreated puts
 * the title in the action bar, loads the uri and, when the arguments ask for it, enqueues an audio
 * segment for the player. Page start and finish events keep the back and forward menu items in
 * step with the WebView history. Downloads are handed to another app, and the menu offers back,
 * forward, share, reload and open-in-browser. The binding exists only between onViewCreated and
 * onDestroyView, so every WebView access first checks it.
 */
package com.calravel.pma.feature.main.view

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.calravel.App
import com.calravel.R
import com.calravel.databinding.LayoutWebBinding
import com.calravel.pma.core.navigation.NavUtils
import com.calravel.pma.core.navigation.NavigationDatasource
import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions
import com.calravel.pma.feature.main.logic.openLinkInBrowserStationOverride
import com.calravel.pma.feature.main.view.ondemand.UrlLoadingOverrider
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest
import com.calravel.pma.launchArgs
import com.calravel.rbm.data.Segment
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.JvmStatic

@AndroidEntryPoint
class WebFragment : Hilt_WebFragment(R.layout.layout_web) {

    private var vb: LayoutWebBinding? = null
    /**
     * Captured in onPrepareOptionsMenu; until then syncMenuItems has nothing to update.
     */
    private var menuItemBack: MenuItem? = null
    private var menuItemForward: MenuItem? = null
    /**
     * The launch uri, kept for reload, open-in-browser and link sharing; it does not follow
     * in-page navigation.
     */
    private var uri: Uri? = null
    /**
     * Set only when the arguments carry a segment; it decides which kind of share request is
     * built.
     */
    private var segment: Segment? = null

    /**
     * Throws if launchArgs is null or not a WebActivity.Arguments.
     */
    private val args get() = launchArgs as WebActivity.Arguments

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webArgs = args

        // Only the action bar gets this fallback; sharing still reads the raw args.title.
        val title = webArgs.title ?: "Browser"

        uri = webArgs.uri
        // Throws when the host has no action bar.
        val actionBar = actionBar!!
        actionBar.title = title
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(false)

        val vb = LayoutWebBinding.bind(view).also { vb = it }

        setupWebViewSettings(vb.webView.settings)
        vb.webView.webChromeClient = WebChromeClientWithLocation(requireActivity())

        // Starting or finishing a page changes the history, so both events refresh the back and
        // forward items.
        vb.webView.webViewClient =
            object : UrlLoadingOverrider(
                openBySystem = openLinkInBrowserStationOverride(),
                progressBar = vb.progressBar
            ) {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    syncMenuItems()
                }

                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    syncMenuItems()
                }
            }

        // Case-insensitive match on the last path segment, so a path ending in "Report.PDF"
        // matches "pdf", and the query string is ignored; a uri with no path segments gives false.
        fun Uri.hasFileExt(ext: String): Boolean =
            lastPathSegment?.lowercase()?.endsWith(".${ext.lowercase()}") ?: false

        // PDF downloads are opened through the Google Docs viewer
        vb.webView.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.parse(url)
            intent.data =
                if (uri.hasFileExt("pdf"))
                    // The download url is passed, encoded, as the url query parameter of the
                    // viewer address; any other file type is opened directly from its own uri.
                    Uri.parse("https://docs.google.com/viewer").buildUpon()
                        .appendQueryParameter("url", url).build()
                else
                    uri
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No installed app can view this download; it is ignored.
            }
        }

        // The player segment is created only when showPlayer is set and audioUrl is non-empty; it
        // carries the displayed title, including the "Browser" fallback.
        if (webArgs.showPlayer && !webArgs.audioUrl.isNullOrEmpty()) {
            val enqueuedSegment = Segment().apply {
                this.title = title
                audioUrl = webArgs.audioUrl
            }
            // A shared slot, so this replaces any segment enqueued earlier.
            PlayerControlHelper.Enqueuer.enqueuedSegment = enqueuedSegment
        }

        // A null uri loads the blank data URL instead.
        loadUrl(uri)

        webArgs.segment?.let { segment = it }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        vb = null
    }

    /**
     * Clearing first keeps items already in the menu from appearing next to the inflated ones.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.webbrowser_menu, menu)
    }

    /**
     * Runs each time the menu is prepared, so the stored item references are refreshed every time.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.more).setIcon(R.drawable.abc_ic_menu_overflow_material)
        menuItemBack = menu.findItem(R.id.menu_back)
        menuItemForward = menu.findItem(R.id.menu_forward)

        // Throws IllegalStateException when the inflated menu has no share item.
        checkNotNull(menu.findItem(R.id.menu_share)) {
            "can't find menu item"
        }.apply {
            setupIconColor(this)
            isVisible = isShareMenuVisible(args)
        }

        syncMenuItems()

        super.onPrepareOptionsMenu(menu)
    }

    /**
     * With a segment, sharing is offered only if at least one share option exists; without one it
     * is always offered, because a link share is built from the title and uri.
     */
    private fun isShareMenuVisible(arguments: WebActivity.Arguments): Boolean {
        arguments.segment?.let { segment ->
            val sharingOptionsCount = CountSegmentShareMenuOptions(requireContext())(segment)
            return sharingOptionsCount > 0
        }

        return true
    }

    /**
     * The icon is multiplied by the action-bar icon color; an item without an icon is left
     * unchanged.
     */
    private fun setupIconColor(item: MenuItem) {
        val wrapped = item.icon
        val color = resources.getColor(R.color.actionbar_icons)
        wrapped?.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    @Suppress("ComplexMethod", "NestedBlockDepth")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_back -> {
                // Throws if the view has been destroyed, because vb is null then.
                if (vb!!.webView.canGoBack()) {
                    vb!!.webView.goBack()
                }
            }

            R.id.menu_forward -> {
                if (vb!!.webView.canGoForward()) {
                    vb!!.webView.goForward()
                }
            }

            R.id.menu_share -> {
                onMenuShareSelected()
            }

            R.id.menu_update -> {
                // Reloads the original launch uri, not the page currently shown.
                loadUrl(uri)
            }

            R.id.menu_browser -> {
                startInBrowser(uri?.toString())
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onMenuShareSelected() {
        val segmentToShare = segment

        // One share option for the segment is preselected at index 0; otherwise the request leaves
        // the choice open. Without a segment the message falls back from the args title to the
        // page title, then to an empty string.
        val request = if (segmentToShare != null) {
            val shareOptions = CountSegmentShareMenuOptions(requireContext())(segmentToShare)
            if (shareOptions == 1) {
                ShareSegmentNavigationRequest(segment = segmentToShare, shareItemIndex = 0)
            } else {
                ShareSegmentNavigationRequest(segment = segmentToShare)
            }
        } else {
            ShareSegmentNavigationRequest(
                message = args.title ?: checkNotNull(vb).webView.title ?: "",
                linkToContent = uri?.toString()
            )
        }
        (requireContext().applicationContext as App).navigation.router.navigate(request)
    }

    /**
     * Returns early without a binding; a missing back item also skips the forward item.
     */
    internal fun syncMenuItems() {
        val vb = vb ?: return
        menuItemBack?.setVisible(vb.webView.canGoBack()) ?: return
        menuItemForward?.setVisible(vb.webView.canGoForward()) ?: return
    }

    /**
     * Called by WebActivity before back handling: it stops the load, replaces the page with the
     * blank data URL and reloads it. It does nothing once the view is destroyed.
     */
    internal fun stopLoading() {
        vb?.run {
            webView.stopLoading()
            webView.loadUrl(DATA_EMPTY)
            webView.reload()
        }
    }

    /**
     * The progress bar is shown before the load starts; a null uri loads a blank page.
     */
    private fun loadUrl(uri: Uri?) {
        val vb = vb ?: return
        vb.progressBar.visibility = View.VISIBLE
        vb.webView.loadUrl(uri?.toString() ?: DATA_EMPTY)
    }

    companion object {
        /**
         * A data URL with an empty plain-text body, shown as a blank page.
         */
        private const val DATA_EMPTY = "data:text/plain;utf-8,"

        /**
         * Builds launch args for Java callers, with the url passed through NavUtils.fixHttpUrl and
         * only the uri and title set.
         */
        @JvmStatic
        fun bundleOfLaunchArgs(url: String, title: String) =
            com.calravel.pma.bundleOfLaunchArgs(
                WebActivity.Arguments(
                    uri = NavUtils.fixHttpUrl(url),
                    title = title,
                )
            )

        /**
         * Zoom works by pinch with no on-screen buttons. Media autoplay is the inverse of
         * startVideosAutomatically: when that flag is true, playback needs no user gesture.
         */
        @SuppressLint("SetJavaScriptEnabled")
        internal fun setupWebViewSettings(settings: WebSettings) {
            settings.setAllowFileAccess(true)
            settings.builtInZoomControls = true
            settings.domStorageEnabled = true
            settings.setGeolocationEnabled(true)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.loadsImagesAutomatically = true
            settings.loadWithOverviewMode = true
            settings.pluginState = WebSettings.PluginState.ON
            settings.useWideViewPort = true
            // The app agent is appended to whatever is there, so a second call on the same
            // settings appends it again.
            settings.userAgentString = settings.userAgentString + " " + App.getUserAgent()
            settings.mediaPlaybackRequiresUserGesture =
                !App.ctx()!!.resources.getBoolean(R.bool.startVideosAutomatically)
            setMixedContentMode(settings)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
        }

        /**
         * Mixed content is when a page loaded with SSL ("https://...") has elements
         * (like scripts, styles, frames, fonts) which are not fetched securely.
         * MIXED_CONTENT_COMPATIBILITY_MODE lets the webview load some of that content.
         */
        private fun setMixedContentMode(settings: WebSettings) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        /**
         * Nothing happens when createBrowserNavigation yields null.
         */
        @JvmStatic
        fun startInBrowser(url: String?) {
            NavigationDatasource.createBrowserNavigation(url)?.let {
                App.ctx()!!.navigation.router.navigate(it)
            }
        }
    }
}
