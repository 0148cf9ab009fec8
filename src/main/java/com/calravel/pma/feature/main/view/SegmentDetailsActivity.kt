/*
 * Shows one segment's details in a screen that hosts either an RSS-style fragment or a web-view
 * fragment, as chosen by the view model from the launch arguments. Callers build an Arguments
 * parcel through the companion start functions. These work out whether the in-app description
 * template, browser opening and display style apply before the intent is sent. On create, the
 * activity reads the arguments back from the intent extras, hands them to the view model and
 * reacts to its loading, page, segment, ad and error streams. Every fragment lookup and
 * replacement here uses the contentRoot container.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.calravel.R
import com.calravel.commons.extension.android.content.start
import com.calravel.databinding.MainActivitySegmentDetailsBinding
import com.calravel.model.StationLayouts
import com.calravel.pma.core.navigation.AppNavigator
import com.calravel.pma.feature.main.logic.openLinkInBrowserStationOverrideForSegment
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel
import com.calravel.pma.pmaIntent
import com.calravel.rbm.data.Bookmark
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.impl.DisplayMethodConverter
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SegmentDetailsActivity : Hilt_SegmentDetailsActivity() {

    private lateinit var vb: MainActivitySegmentDetailsBinding
    /**
     * Scoped to this activity by viewModels, so the same instance survives configuration changes
     * while load is called again on each onCreate.
     */
    private val vm by viewModels<SegmentDetailsActivityViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When finish has already been requested, the rest of setup is skipped, so no view is
        // inflated, no observer is added and load is not called.
        if (isFinishing) {
            return
        }

        vb = MainActivitySegmentDetailsBinding.inflate(layoutInflater)
        setContentView(vb.root)

        setNavigator(AppNavigator(this, 0))

        lifecycle.addObserver(vm)

        val progressBar = vb.progressBar
        vm.loadingIndicator.observe(this) { progressBar.isVisible = it }
        vm.showPage.observe(this, ::switchContentPage)
        vm.segmentChanged.observe(this, ::onSegmentChanged)
        vm.ad.observe(this, ::onAd)
        vm.error.observe(this, ::onError)

        // arguments is the companion extension property, which throws IllegalStateException when
        // the intent carries no launch arguments, so an activity started without them fails here.
        vm.load(arguments)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Removing the content fragment first keeps it out of the saved fragment state, so a
        // recreated activity shows only the fragment chosen again after vm.load.
        removeContentFragmentBeforeSavingState()
        super.onSaveInstanceState(outState)
    }

    private fun removeContentFragmentBeforeSavingState() {
        val fragment = supportFragmentManager.findFragmentById(vb.contentRoot.id)
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .commitNowAllowingStateLoss()
        }
    }

    override fun onBackPressed() {
        // stop any audiofiles play
        val fragment = supportFragmentManager.findFragmentById(vb.contentRoot.id)
        // Only the web-view fragment has audio to stop; any other fragment is left as is before
        // the normal back handling.
        if (fragment is SegmentDetailsFragment) {
            fragment.stopWebViewAudio()
        }
        super.onBackPressed()
    }

    private fun onAd(ad: Underwriting?) {
        vb.adContainerView.visibility = if (ad != null) View.VISIBLE else View.GONE
        // takeIf guards the !!: setUnderwriting runs only for a non-null ad, so a null ad just
        // hides the container.
        vb.underwritingAdView.takeIf { ad != null }?.setUnderwriting(ad!!, "Fixed_Bottom", false)
    }

    /**
     * Any other Page subtype is ignored and leaves the current fragment in place.
     */
    private fun switchContentPage(page: SegmentDetailsActivityViewModel.Page) {
        if (page is SegmentDetailsActivityViewModel.Page.RssFeed) {
            initPageAsRssFeedView(page.segment)
        } else if (page is SegmentDetailsActivityViewModel.Page.WebView) {
            initPageAsWebView(page.segment)
        }
    }

    private fun onSegmentChanged(segment: Segment?) {
        // Segment updates reach only a SegmentDetailsFragment in the container; when another
        // fragment or no fragment is shown, the update is dropped.
        supportFragmentManager.findFragmentById(vb.contentRoot.id)?.takeIf { it is SegmentDetailsFragment }?.also {
            (it as SegmentDetailsFragment).onSegmentChanged(segment)
        }
    }

    /**
     * Any error shows the same short toast and closes the screen.
     */
    private fun onError(error: Throwable?) {
        Toast.makeText(
            this, getString(R.string.segment_details_activity_cannot_load_data), Toast.LENGTH_SHORT
        ).show()
        finish()
    }

    private fun initPageAsRssFeedView(segment: Segment) {
        // replace swaps out whatever fragment is in contentRoot; the RSS fragment also receives
        // the activity's progress bar directly.
        supportFragmentManager.beginTransaction().replace(
            vb.contentRoot.id, SegmentDetailsRssFragment(segment, vb.progressBar)
        ).commit()
    }

    private fun initPageAsWebView(segment: Segment) {
        // Unlike the RSS page, the web-view fragment gets the full launch Arguments, not only the
        // segment.
        supportFragmentManager.beginTransaction().replace(
            vb.contentRoot.id, SegmentDetailsFragment.newInstance(segment, arguments)
        ).commit()
    }

    /**
     * Launch parameters carried in the intent as a Parcelable; the var fields let buildLauncher
     * and the start helpers fill them in an apply block, while openInBrowser can only be set
     * through the constructor.
     */
    data class Arguments(
        var segment: Segment? = null,
        var title: String? = null,
        var programId: Int = 0,
        var parentName: String? = null,
        var useHtmlTemplate: Boolean = false,
        val openInBrowser: Boolean = false,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in a fixed order that createFromParcel reads back in the same order,
         * with booleans as 1 or 0; adding or reordering a field requires changing both.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeSerializable(segment)
            out.writeString(title)
            out.writeInt(programId)
            out.writeString(parentName)
            out.writeInt(if (useHtmlTemplate) 1 else 0)
            out.writeInt(if (openInBrowser) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Arguments> {
            /**
             * Any nonzero int reads as true, and the segment is cast back from its Serializable
             * form, so a null segment stays null.
             */
            override fun createFromParcel(parcel: Parcel) = Arguments(
                segment = parcel.readSerializable() as Segment?,
                title = parcel.readString(),
                programId = parcel.readInt(),
                parentName = parcel.readString(),
                useHtmlTemplate = parcel.readInt() != 0,
                openInBrowser = parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<Arguments?> {
                return arrayOfNulls(size)
            }
        }

        fun toIntent(): Intent = pmaIntent(SegmentDetailsActivity::class, this)
    }

    class Result(
        val bookmark: Bookmark, val exception: Exception
    )

    companion object {
        internal val TAG = "SegmentDetailsActivity"

        @JvmStatic
        val SegmentDetailsActivity.arguments: Arguments
            get() = intent.extras?.let {
                // The typed getParcelable overload exists from API 33; older versions use the
                // untyped one. A missing extras bundle or missing entry gives null, which falls
                // through to the exception.
                if (Build.VERSION.SDK_INT >= 33) {
                    it.getParcelable("com.folkalley.android.LAUNCH_ARGS", Arguments::class.java)
                } else {
                    it.getParcelable<Arguments>("com.folkalley.android.LAUNCH_ARGS")
                }
            } ?: throw IllegalStateException("Activity doesn't have any launching arguments")

        /**
         * For example, buildLauncher { programId = 5 }.start(context) creates default Arguments,
         * sets programId to 5 and launches the activity.
         */
        inline fun buildLauncher(builderAction: Arguments.() -> Unit) =
            Arguments().apply(builderAction)

        fun Arguments.start(context: Context) {
            toIntent().start(context)
        }

        @JvmStatic
        fun start(context: Context, segment: Segment?) {
            Arguments(segment = segment).start(context)
        }

        @JvmStatic
        fun start(context: Context, segment: Segment, layout: StationLayout, station: Station?) {
            // True only for news-feed segments. With a display-method overlay, a forced overlay
            // wins over the segment's own method; otherwise the segment's method wins and the
            // overlay is the fallback. If that yields no method, the segment's method is tried and
            // then the useNewsWebDetailScreen resource decides. For example, a forced overlay that
            // deserializes to null, with the segment set to IN_APP_DESCRIPTION, gives true.
            val isInAppDescription = if (segment.isNewsFeed) {
                val descriptionOverlay = layout.elementOverlays.find { it.isTypeSelectDisplayMethod }
                if (descriptionOverlay != null) {
                    val displayMethod = if (descriptionOverlay.forceOverride) {
                        DisplayMethodConverter().deserialize(descriptionOverlay.value)
                    } else {
                        segment.displayMethod ?: DisplayMethodConverter().deserialize(descriptionOverlay.value)
                    }
                    displayMethod?.let { DisplayMethod.IN_APP_DESCRIPTION == it }
                        ?: segment.displayMethod?.let { DisplayMethod.IN_APP_DESCRIPTION == it }
                        ?: context.resources.getBoolean(R.bool.useNewsWebDetailScreen)
                } else {
                    segment.displayMethod?.let { DisplayMethod.IN_APP_DESCRIPTION == it }
                        ?: context.resources.getBoolean(R.bool.useNewsWebDetailScreen)
                }
            } else {
                false
            }

            val headerTitle = layout.headerTitle
            // check "openLinkInBrowser" override
            val openInBrowser = openLinkInBrowserStationOverrideForSegment(station)

            // resolveDisplayStyle changes the passed segment itself, so its displayStyle is
            // already resolved when the segment goes into Arguments below.
            resolveDisplayStyle(segment, layout)

            Arguments(openInBrowser = openInBrowser).apply {
                this.segment = segment
                // A null or empty layout header falls back to the segment's own title.
                title = if (headerTitle.isNullOrEmpty()) segment.title else headerTitle
                parentName = StationLayouts.getNameForAnalytic(layout)
                useHtmlTemplate = isInAppDescription
            }.start(context)
        }

        internal fun resolveDisplayStyle(segment: Segment, layout: StationLayout) {
            // Only the first DISPLAY_STYLE overlay is used; with no such overlay, or when resolve
            // returns null, displayStyle keeps its current value.
            layout.elementOverlays.find {
                it.type == ElementOverlay.Type.DISPLAY_STYLE
            }?.resolve(segment.displayStyle)?.also {
                segment.displayStyle = it
            }
        }

        @JvmStatic
        fun start(
            context: Context,
            programId: Int,
            layout: StationLayout
        ) {
            // This variant sends only a programId and no segment, and FLAG_ACTIVITY_CLEAR_TOP
            // closes the activities above an instance already running in the task.
            Arguments().apply {
                title = layout.headerTitle
                this.programId = programId
                parentName = StationLayouts.getNameForAnalytic(layout)
            }.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start(context)
        }

        internal fun Menu.applyActionBarIconColor(resources: Resources) {
            // Each menu icon is tinted with the actionbar_icons color in MULTIPLY mode, which
            // multiplies the icon's pixel colors by it; items without an icon are skipped.
            val mMenuItemsColor = resources.getColor(R.color.actionbar_icons)
            for (i in 0 until size()) {
                val drawable = getItem(i).icon
                drawable?.setColorFilter(mMenuItemsColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }
}
