package com.calravel.pma.feature.main.view.live

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.pma.feature.main.logic.openLinkInBrowserStationOverride
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.ondemand.UrlLoadingOverrider
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/**
 * An "HTML" station layout: the page at the layout's feed url, shown in the list at the section
 * height the layout asks for (in dp), or at the page's own height. The page can drive the player
 * through [PmaPlayerJsInterface] while it is on screen.
 */
class HtmlHolder(parent: ViewGroup, holderContext: HolderContext) : Holder(R.layout.item_live_html, parent) {

    private val station: Station = holderContext.station
    private val webView: WebView = itemView.requireViewById(R.id.webView)
    private val jsInterface: PmaPlayerJsInterface
    private var loadedUrl: String? = null

    init {
        setupWebView()
        // Kept in a field so it can be connected and disconnected with the holder's start and
        // stop.
        jsInterface = PmaPlayerJsInterface.installIn(webView)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            // Appends the app's agent to the WebView's default string rather than replacing it.
            userAgentString += " " + App.getUserAgent()
        }
        webView.isVerticalScrollBarEnabled = false
        // How links open depends on the station's browser override.
        webView.webViewClient = UrlLoadingOverrider(openBySystem = openLinkInBrowserStationOverride(station))
    }

    override fun update(item: ListItem<StationLayout>) {
        val stationLayout = item.value
        val height = stationLayout.sectionHeight
        webView.layoutParams = webView.layoutParams.apply {
            // For example, a section height of 250 becomes 250 dp in pixels. A null or
            // non-positive height lets the page size itself.
            this.height = if (height != null && height > 0) Ui.dp2px(itemView.context, height.toFloat())
            else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Without a feed url, the previous page and loadedUrl stay as they were.
        val url = stationLayout.feedUrl ?: return
        // A rebind of the same layout keeps the page as it is.
        if (url != loadedUrl) {
            loadedUrl = url
            webView.loadUrl(url)
        }
    }

    /**
     * The page can reach the player only between onStart and onStop.
     */
    override fun onStart() {
        jsInterface.connect()
        webView.onResume()
    }

    /**
     * The WebView is paused off screen, matching the onResume in onStart.
     */
    override fun onStop() {
        jsInterface.disconnect()
        webView.onPause()
    }
}
