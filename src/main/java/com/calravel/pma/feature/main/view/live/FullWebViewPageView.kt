/*
 * Shows a station's live page as static station layouts alongside a full web view with back,
 * forward and refresh buttons. updateWith splits the station's live layouts: those before the
 * first full-web-view layout are populated into the static area by a StationLayoutAdapter, and
 * that layout's feed URL loads in the web view. The view is its own LifecycleOwner; the adapter
 * observes it, and window visibility drives resume and pause together with connecting and
 * disconnecting the player JS interface. Button states follow the web view's history through its
 * WebViewClient callbacks.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.calravel.App
import com.calravel.databinding.ItemLiveHtmlNavbarBinding
import com.calravel.pma.feature.main.interactor.DisplayFullWebViewUseCase
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

class FullWebViewPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Null until the first updateWith; while it is null, visibility changes leave the lifecycle
     * and JS interface untouched.
     */
    private var stationLayoutAdapter: StationLayoutAdapter? = null
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle = lifecycleRegistry
    internal val vb: ItemLiveHtmlNavbarBinding =
        ItemLiveHtmlNavbarBinding.inflate(LayoutInflater.from(context), this, true)
    private val jsInterface: PmaPlayerJsInterface

    private fun initWebView() {
        val webView = vb.webView
        webView.settings.apply {
            allowFileAccess = true
            builtInZoomControls = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            pluginState = WebSettings.PluginState.ON
            // Appends the app's user agent to the web view's default string instead of replacing
            // it.
            userAgentString += " " + App.getUserAgent()
            useWideViewPort = true
            builtInZoomControls = true;
            displayZoomControls = false;
        }
        vb.btnBack.setOnClickListener {
            webView.goBack()
        }
        vb.btnForward.setOnClickListener {
            webView.goForward()
        }
        vb.btnRefresh.setOnClickListener {
            webView.reload()
        }
        webView.webViewClient = object : WebViewClient() {
            val TAG = "FullWebView"

            override fun onPageFinished(view: WebView?, url: String?) {
                    // Once a page finishes, back and forward follow the history and refresh is
                    // re-enabled.
                    updatePanel(webView, true)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    updatePanel(webView, false)
                    vb.btnRefresh.setEnabledTinted(false)
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                // Passing null updates back and forward for the new history entry without touching
                // the refresh state set by the load callbacks.
                updatePanel(webView, null)
                super.doUpdateVisitedHistory(view, url, isReload)
            }
        }
    }

    private fun ImageView.setEnabledTinted(enable: Boolean) {
        isEnabled = enable
        // A gray tint marks a disabled button, black an enabled one.
        setColorFilter(if (enable) Color.BLACK else Color.LTGRAY);
    }

    private fun FullWebViewPageView.updatePanel(webView: WebView, refreshIconState: Boolean?) {
        vb.btnBack.setEnabledTinted(webView.canGoBack())
        vb.btnForward.setEnabledTinted(webView.canGoForward())
        refreshIconState?.let {
            vb.btnRefresh.setEnabledTinted(it)
        }
    }

    fun updateWith(station: Station) {
        val layouts = App.ctx().model().getLiveStationLayouts(station)
        // takeWhile keeps only the layouts before the first full-web-view one; any layouts after
        // it are not shown statically.
        showStaticStationLayouts(station, layouts.takeWhile { !with(DisplayFullWebViewUseCase) { it.isFullWebView() } })
        // The first full-web-view layout supplies the URL, and a null feedUrl loads about:blank;
        // first throws NoSuchElementException if the station has no such layout.
        vb.webView.loadUrl(layouts.first { with(DisplayFullWebViewUseCase) { it.isFullWebView() } }.feedUrl ?: "about:blank")
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only VISIBLE and GONE switch the lifecycle and JS connection; INVISIBLE leaves both
        // unchanged.
        when(visibility) {
            View.VISIBLE -> {
                if(stationLayoutAdapter != null) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                    jsInterface.connect()
                }
            }
            View.GONE -> {
                if(stationLayoutAdapter != null) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                    jsInterface.disconnect()
                }
            }
            View.INVISIBLE -> {}
        }
    }

    private fun showStaticStationLayouts(station: Station, layouts: List<StationLayout>) {
        // Pausing first lets the old adapter receive ON_PAUSE before it stops observing; the new
        // adapter catches up to the current state when added, then receives ON_RESUME below.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        vb.staticLayout.removeAllViews()
        stationLayoutAdapter?.also(lifecycleRegistry::removeObserver)
        stationLayoutAdapter = StationLayoutAdapter(context, station, layouts).also { adapter ->
            lifecycleRegistry.addObserver(adapter)
            adapter.populateAtopOf(vb.staticLayout, null)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    init {
        initWebView()
        // Installed after initWebView so it attaches to the configured web view;
        // onWindowVisibilityChanged connects and disconnects it.
        jsInterface = PmaPlayerJsInterface.installIn(vb.webView)

    }
}
