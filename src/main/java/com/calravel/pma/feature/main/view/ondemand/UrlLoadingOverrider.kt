/*
 * Controls navigation inside a WebView: it shows a progress bar while a page loads and decides
 * which URLs leave the WebView. Without a segment, it handles only mailto links and, when
 * openBySystem is set, http links from a WebView that already reports an original URL; everything
 * else loads in place. With a segment, every navigation is consumed. The segment's own video URL
 * opens its video launcher, YouTube links open the video player with the segment's metadata, other
 * http links go to the system browser or an in-app web activity, and sms links go to an external
 * app.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.calravel.player.util.Youtube
import com.calravel.pma.feature.main.view.SegmentDetailsFragment
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.pma.feature.main.view.WebFragment
import com.calravel.rbm.data.Segment

open class UrlLoadingOverrider(
    private val segment: Segment? = null,
    private val openBySystem: Boolean = false,
    private val progressBar: ProgressBar? = null
) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // A null progressBar simply skips the loading indicator.
        progressBar?.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        progressBar?.visibility = View.GONE
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (segment == null) {
            return when {
                url.startsWith("mailto:") -> {
                    val context = view.context
                    // Even without a context the link is reported as handled, so the WebView does
                    // not try to load a mailto URL.
                    if (context != null) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    }
                    true
                }
                url.startsWith("http") && openBySystem -> {
                    // The link goes to the browser only when the WebView already reports an
                    // original URL. Otherwise, returning false lets the WebView load it itself.
                    if (view.originalUrl != null) {
                        WebFragment.startInBrowser(url)
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }

        // The page's segment: inside the Arguments' apply below, a bare "segment" is theirs.
        val segment: Segment = this.segment
        val context = view.context
        val uri = Uri.parse(url)
        // Blank pages are swallowed rather than loaded.
        if ("about:blank" == url) {
            return true
        }
        // The segment's own video URL is matched without regard to case.
        if (url.equals(segment.videoUrl, ignoreCase = true)) {
            SegmentDetailsFragment.segmentVideoLauncher(segment)
                .start(context)
        } else {
            val scheme = uri.scheme
            // The check ignores case and matches any scheme containing "http", https included.
            if (scheme != null && scheme.contains("http", true)) {
                if (Youtube.findYoutubeId(url) != null) {
                    VideoPlayerActivity.Arguments().apply {
                        this.imageUrl = segment.imageUrl
                        this.videoUrl = url
                        this.videoTitle = Html.fromHtml(segment.title).toString()
                        this.videoSubtitle = segment.formatAuthors()
                        this.shareUrl = segment.url
                        this.videoCollection = segment.program?.title
                        this.autoplay = true
                        this.fullscreen = true
                    }.start(context)
                } else if (openBySystem) {
                    WebFragment.startInBrowser(url)
                } else {
                    WebActivity.startActivity(context, Uri.parse(url), "Browser")
                }
            } else if (uri.scheme?.contains("sms", true) == true) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                context.startActivity(intent)
            }
        }
        // Every path that has a segment reports the URL as handled. Schemes other than http and
        // sms are therefore dropped without loading anything.
        return true
    }
}
