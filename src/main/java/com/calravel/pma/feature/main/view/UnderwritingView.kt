package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calravel.App
import com.calravel.model.ScreenSize
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd

/**
 * Shows one visual ad of an underwriting (a banner unless told otherwise): its own html, or its
 * picture linking to its click url. A tap opens the click url outside the app. With no ad to show
 * the view is gone.
 */
class UnderwritingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    fun interface OnLoadedListener {
        fun onLoaded()
    }

    var selectedAd: VisualAd? = null
        private set

    private var adType = VisualAd.Type.BANNER
    private var underwriting: Underwriting? = null
    /**
     * Sent with every impression and click report.
     */
    private var placement: String = ""
    private var onLoadedListener: OnLoadedListener? = null

    init {
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning true keeps every navigation out of this view. Link taps open outside
                // the app instead.
                openAd(url)
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Fires for each finished page, and loadDataWithBaseURL counts as one.
                onLoadedListener?.onLoaded()
            }
        }
    }

    fun setAdType(type: VisualAd.Type) {
        adType = type
    }

    fun setOnLoadedListener(listener: OnLoadedListener?) {
        onLoadedListener = listener
    }

    /**
     * The same underwriting is shown again only when forced (a timed refresh may pick another of
     * its ads).
     */
    @JvmOverloads
    fun setUnderwriting(underwriting: Underwriting?, placement: String, force: Boolean = false) {
        // Compared by identity, so an equal but new Underwriting object is shown again. null is
        // never skipped, so it always hides the view.
        if (!force && underwriting != null && underwriting === this.underwriting) return
        this.underwriting = underwriting
        this.placement = placement
        val ad = underwriting?.let(::selectAd)
        selectedAd = ad
        if (ad == null) {
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        requestLayout()
        loadDataWithBaseURL(null, htmlOf(ad), "text/html", "utf-8", null)
        // An impression is reported on each load, forced refreshes included.
        App.ctx()!!.metrics().analytics().underwritingImpression(UnderwritingOpParams(ad.extras(), placement, null))
    }

    /**
     * Among the ads of the wanted type, one for the screen's orientation and size comes first.
     */
    private fun selectAd(underwriting: Underwriting): VisualAd? {
        // Ads without a style are left out.
        val ofType = underwriting.visualAds.filter { it.style != null && VisualAd.Style.parse(it.style).type == adType }
        if (ofType.isEmpty()) return null
        val orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Underwriting.LANDSCAPE else Underwriting.PORTRAIT
        val size = ScreenSize.getSystemValue(context).name
        // With no ad for the orientation, all ads of the type compete. With none matching the
        // screen size, the first one wins.
        val ofOrientation = ofType.filter { it.orientation.equals(orientation, ignoreCase = true) }.ifEmpty { ofType }
        return ofOrientation.firstOrNull { VisualAd.Style.parse(it.style).size.name == size } ?: ofOrientation.first()
    }

    private fun htmlOf(ad: VisualAd): String {
        // Blank rawHtml counts as none. The picture is then wrapped in a link whose tap goes
        // through openAd.
        val body = ad.rawHtml?.takeIf { it.isNotBlank() }
            ?: "<a href=\"${ad.clickUrl.orEmpty()}\"><img src=\"${ad.visualUrl.orEmpty()}\" style=\"width:100%;display:block\"/></a>"
        return "<html><body style=\"margin:0;padding:0\">$body</body></html>"
    }

    private fun openAd(url: String) {
        // A blank url opens nothing and is not counted as a click.
        if (url.isBlank()) return
        // NEW_TASK is needed because the view's context need not be an Activity.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        App.ctx()!!.metrics().analytics().underwritingClick(UnderwritingOpParams(selectedAd?.extras(), placement, null))
    }

    /**
     * A picture ad keeps its own aspect ratio at the view's width unless the layout fixes the
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val ad = selectedAd
        if (ad != null && ad.rawHtml.isNullOrBlank() && ad.width > 0 && ad.height > 0
            && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
        ) {
            // Example: a 300×250 ad measured 600 wide is 600 * 250 / 300 = 500 pixels high.
            // Integer division rounds down.
            setMeasuredDimension(measuredWidth, measuredWidth * ad.height / ad.width)
        }
    }
}
