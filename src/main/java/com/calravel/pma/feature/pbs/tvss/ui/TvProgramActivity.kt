/*
 * Shows the details of one TV listing: its title, description, alarm control and a resized image.
 * It then asks the schedule manager for an associated on-demand show and, if one with a show id
 * arrives, reveals a button that opens it. The listing travels outside the Intent, through a
 * static holder that start() sets and onCreate reads once, while the call sign and station id
 * travel as extras. A configuration change keeps the listing through the retained
 * non-configuration instance. The single subscription is held in request and disposed in
 * onDestroy.
 */
package com.calravel.pma.feature.pbs.tvss.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.calravel.App
import com.calravel.R
import com.calravel.app.BaseActivity
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.databinding.ActivityTvProgramBinding
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.pbs.tvss.ScheduleManager
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.utils.DrawableUtils
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.LazyThreadSafetyMode

class TvProgramActivity : BaseActivity() {
    private var toast: Toast? = null
    private val vb: ActivityTvProgramBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityTvProgramBinding.inflate(layoutInflater)
    }

    // fields
    private var request: Disposable? = null
    private lateinit var listing: Listing
    private lateinit var callSign: String
    private lateinit var onDemandButton: ImageView
    private var stationId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        // After process recreation the static holder is empty and nothing was retained, so the
        // listing cannot be restored; close the screen instead.
        if (savedInstanceState != null && argListing == null && lastCustomNonConfigurationInstance == null) {
            finish()
            return
        }
        // This must run before any view setup, since the lateinit listing and callSign are read
        // right after and would throw if unset.
        initFieldsFromIntent()
        setContentView(vb.root)

        // ActionBar support
        supportActionBar?.apply{
            setDisplayShowHomeEnabled(true)
            setDisplayHomeAsUpEnabled(true)
        }

        vb.programName.visibility = View.GONE

        // The title uses episode_title when it is non-null and non-empty, otherwise the series
        // title, which may be null.
        vb.title.text = getUiTitle(listing)
        vb.text.text = description(listing)
        vb.itemAlarm.setListing(listing)

        // on-demand button //
        onDemandButton = vb.schedule
        // Adds a pressed-state dark overlay tint to the on-demand button.
        DrawableUtils.addPressetState(onDemandButton, PorterDuffColorFilter(Color.rgb(75, 75, 75), PorterDuff.Mode.OVERLAY))

        requestForAssociatedShowId()

        // loading image //
        val options = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.pbs_no_image_available)
            .showImageOnFail(R.drawable.pbs_no_image_available)
            .build()
        val url = ScheduleManager.getImage(listing)
        // A null result falls to the placeholder set by showImageForEmptyUri in the options above.
        val finalUrl = Resizer.createResizerUriOrNull(url, Size.Ratio16x9)
        val image: ImageView = requireViewById(R.id.image)
        val loader = ImageLoader.getInstance()
        loader.displayImage(finalUrl, image, options)
    }

    // Keeps the listing across configuration changes, since the static holder is cleared once read.
    override fun onRetainCustomNonConfigurationInstance(): Any? =
        if (::listing.isInitialized) listing else null

    override fun onDestroy() {
        // Disposing stops a late result from touching views of a destroyed activity.
        request?.run {
            if (!isDisposed) dispose()
            request = null
        }
        super.onDestroy()
    }

    private fun initFieldsFromIntent() {
        val intent = intent
        callSign = intent.getStringExtra(EXTRA_CALL_SIGN)
                ?: throw IllegalArgumentException("TvProgramActivity launched incorrectly. Use starter method")
        // The retained listing is checked first because after a rotation the static holder has
        // already been cleared. With neither present, the launch is treated as invalid and this
        // throws.
        listing = (lastCustomNonConfigurationInstance as? Listing) ?: argListing
                ?: throw IllegalArgumentException("Argument holder variable is changed to null btw 'start' and this moment")
        // Cleared so a later launch that skips start() cannot pick up a stale listing.
        argListing = null
        // Falls back to 0 when the extra is missing.
        stationId = intent.getIntExtra(EXTRA_STATION_ID, 0)
    }

    private fun hideProgress() {
    }

    private fun showNotFound() {
    }

    private fun showProgress(disposable: Disposable) {
        toast?.cancel()
        App.toast(R.string.progress_message)
    }

    private fun initOnDemandButton(showIdTitle: Pair<String, String?>) {
        vb.schedule.apply {
            visibility = View.VISIBLE
            // The title half of the pair may be null and is passed on as is.
            setOnClickListener { startActivity(ShowActivity.starter(showIdTitle.first, showIdTitle.second)) }
        }
    }

    private fun onError(err: Throwable) {
        Log.w(TAG, "Error while search for associated program", err)
    }

    private fun requestForAssociatedShowId() {
        val sm = PbsTvss.injector().scheduleManager
        // filter drops results without a show id, so a source that completes empty ends in
        // showNotFound instead of initOnDemandButton, and errors are only logged. The button stays
        // in its layout state unless a result arrives.
        request = sm.findAssociatedProgram(listing, stationId, callSign).
            filter { it.showId != null }.
            map {
                // The !! cannot throw here because filter only passed items whose showId is
                // non-null.
                val showId = it.showId!!; showId to it.title
            }.
            doOnSubscribe(::showProgress).
            doOnTerminate(::hideProgress).
            subscribe(::initOnDemandButton, ::onError, ::showNotFound)
    }

    private fun description(listing: Listing): String {
        return when {
            // For example, episode_description "Part 2" and description "Pilot" give "Part
            // 2\n\nPilot", because trimIndent strips the shared indent and the first and last
            // blank lines. Without an episode description, a null description makes !! throw.
            listing.episode_description.isNeitherNullNorEmpty() -> {
                """
     ${listing.episode_description}
     
     ${listing.description}
     """.trimIndent()
            }
            else -> listing.description!!
        }
    }

    private fun getUiTitle(listing: Listing): String? {
        return when {
            listing.episode_title.isNeitherNullNorEmpty() -> listing.episode_title
            else -> listing.title
        }
    }

    companion object {
        private val EXTRA_CALL_SIGN = App.keys.extra("CALL_SIGN")
        private val EXTRA_STATION_ID = App.keys.extra("STATION_ID")
        /**
         * Holds the Listing passed to start() in a static field instead of the Intent, so it is
         * only set while a launch is in flight. initFieldsFromIntent reads it once and clears it;
         * a configuration change reuses the retained listing instead.
         */
        private var argListing: Listing? = null
        private const val TAG = "TvProgramActivity"
        /**
         * Lets Java callers invoke start as a static method.
         */
        @JvmStatic
        fun start(context: Context, listing: Listing, callSign: String, stationId: Int) {
            // This must be assigned before startActivity so that onCreate finds it in the holder.
            argListing = listing
            context.startActivity(
                    Intent(context, TvProgramActivity::class.java)
                            .putExtra(EXTRA_CALL_SIGN, callSign)
                            .putExtra(EXTRA_STATION_ID, stationId)
            )
        }
    }
}
