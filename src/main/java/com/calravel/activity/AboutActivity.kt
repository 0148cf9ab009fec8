/*
 * Shows the about screen. onCreate installs the bound layout and action bar, then updateLinks
 * places two link views using margins scaled to the screen height. It attaches listeners that open
 * each link's text as a URL and fills in the app version name. onConfigurationChanged resets the
 * image and reruns updateLinks, so the margins follow the new screen size.
 */
package com.calravel.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.databinding.MainActivityAboutBinding

class AboutActivity : BaseActivity() {

    /**
     * The binding is inflated once, on first access; LazyThreadSafetyMode.NONE relies on it being
     * touched only from the main thread.
     */
    private val vb: MainActivityAboutBinding by lazy(LazyThreadSafetyMode.NONE) { MainActivityAboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(vb.root)

        // The !! calls throw if the activity's theme provides no action bar.
        supportActionBar!!.setTitle(R.string.about)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(false)

        updateLinks()
    }

    private fun updateLinks() {
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenHeight = size.y
        val dm = resources.displayMetrics
        val density = dm.density
        // Pixel dimensions are turned back into dp by dividing by density, then multiplied by
        // scaleY and used as pixels. For example, 80px at density 2 gives 40, and on a 1600px-high
        // screen scaleY is 2, so the margin becomes 80px.
        val dpLinksTop = resources.getDimension(R.dimen.stationTop) / density
        val dpLinksBottom = resources.getDimension(R.dimen.publicMediaAppsBottom) / density
        val scaleY = screenHeight / 800f

        // Reassigning layoutParams after changing the margin makes the view request a new layout;
        // link1 gets a top margin and link2 a bottom margin.
        var params = vb.link1.layoutParams as RelativeLayout.LayoutParams
        params.topMargin = (dpLinksTop * scaleY).toInt()
        vb.link1.layoutParams = params
        vb.link1.setOnClickListener(LinkClickListener(vb.link1))

        params = vb.link2.layoutParams as RelativeLayout.LayoutParams
        params.bottomMargin = (dpLinksBottom * scaleY).toInt()
        vb.link2.layoutParams = params
        vb.link2.setOnClickListener(LinkClickListener(vb.link2))

        try {
            // If the lookup fails, the version text is set to empty rather than left with its
            // previous contents.
            val pinfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            vb.versionText.text = pinfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Unable to get version name", e)
            vb.versionText.text = ""
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        vb.image.setImageResource(R.drawable.splash_screen_bg)
        updateLinks()
    }

    /**
     * The URL is read from the view's text on every click, so text set after the listener is
     * attached is still used.
     */
    private inner class LinkClickListener(link: TextView) : View.OnClickListener {
        private val link: TextView

        init {
            this.link = link
        }

        override fun onClick(view: View) {
            val url = link.text.toString()
            val correctUrl = if (!url.startsWith("http://")) "http://$url" else url
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(correctUrl))
            startActivity(intent)
        }

    }

    companion object {
        val TAG = AboutActivity::class.java.simpleName
    }
}
