/*
 * Routes a tap on a list segment to the screen that should show it. The short-info entry point
 * checks the layout's authentication mode, looks up the full Segment in the app model and hands it
 * to the full overload. That overload tries a fixed chain of handlers, each returning true once it
 * has launched something: overlay navigation, PBS media, video, on-demand source, the segment's
 * own navigation URI, and finally its display method. Along the way the chain mutates the segment:
 * it fills in a missing program and stores the resolved display method. Section-item analytics are
 * sent only when a station is known.
 */
package com.calravel.pma.core.navigation

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.text.Html
import android.util.Log

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.start
import com.calravel.commons.extension.kotlin.isNeitherNullNorEmpty
import com.calravel.model.StationLayouts
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.SegmentDetailsFragment
import com.calravel.pma.feature.main.view.linkBlockOrEmpty
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.main.view.ondemand.ProgramDetailsActivity
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager
import com.calravel.pma.feature.pbs.mm.ui.PbsMmAssetLaunchHelper
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pra.metrics.MetricsHelper
import com.calravel.pra.metrics.google.OpenSectionItemParams
import com.calravel.pra.metrics.sectionName
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.impl.DisplayMethodConverter

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Date

private const val TAG = "OnSegmentClickHelper"

/**
 * Entry point for a tap that carries only short info; App.ctx()!! throws if the application
 * context is unavailable.
 */
fun handleSegmentClick(
    context: Context,
    stationLayout: StationLayout,
    info: SegmentShortInfo
) {
    // Early checks
    if (checkAuthentication(context, stationLayout)) return

    // Handle segment lookup
    val segment = App.ctx()!!.model().getSegment(info)
    // A failed lookup is only logged, so the tap opens nothing.
    if (segment == null) {
        Log.e(TAG, "Segment cache is invalidated")
        return
    }

    // Delegate to overloaded method
    handleSegmentClick(context, stationLayout, segment, null)
}

/**
 * Returns true when it has shown the message dialog, which consumes the tap. The tap is blocked
 * only when the layout is in displayAuthenticated mode and the model reports the user as
 * authorized; any other combination lets the tap proceed.
 */
private fun checkAuthentication(context: Context, sl: StationLayout): Boolean {
    val authenticatedState = sl.authenticateMode == StationLayout.AuthenticateMode.displayAuthenticated
    val user = (context.applicationContext as App).model().isUserAuthorized
    if (authenticatedState && user) {
        AlertDialog.Builder(context)
            .setMessage(R.string.displayAuthenticatedContentMessage)
            .setPositiveButton(android.R.string.ok, null)
            .show()
        return true
    }
    return false
}

/**
 * The order of handlers decides which one wins. A segment with both a video URL and an on-demand
 * source, for example, opens the video and never reaches the on-demand handling.
 */
fun handleSegmentClick(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment,
    stationForAnalytics: Station?
) {
    // When no station is passed in, the audio service's current station is used; if that is also
    // null, later handlers skip analytics.
    val st: Station? = stationForAnalytics ?: App.getAudioService().station

    // Handle overwritten navigation
    if (performOverwrittenNavigation(context, stationLayout, segment)) return

    // Handle PBS MM
    if (showPbsMM(context, stationLayout, segment)) return

    // Handle video case
    if (showVideo(context, stationLayout, segment)) return

    // The missing program is filled in before the on-demand and display-method steps, which read
    // segment.program. The Segment object itself is changed, not a copy.
    val title = stationLayout.headerTitle
    if (segment.program == null) {
        segment.program = Program(title)
    }

    // Handle On-Demand source
    if (handleOnDemandSource(context, stationLayout, segment)) return

    // Handle regular navigation
    if (performRegularNavigation(context, stationLayout, segment)) return

    // Handle display method logic
    handleDisplayMethod(context, stationLayout, segment, st)
}

/**
 * Uses only the first overlay flagged as select-navigation. It resolves the segment's
 * selectNavigation through that overlay and navigates when the result parses as a NavigationUri.
 * It returns false when there is no such overlay, when resolve gives null, or when parsing fails.
 */
fun performOverwrittenNavigation(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment
): Boolean {
    var navigationUri: NavigationUri? = null

    val selectNav = stationLayout.elementOverlays
        .firstOrNull { it.isTypeSelectNavigation }
    if (selectNav != null) {
        val uri = selectNav.resolve(segment.selectNavigation)
        navigationUri = uri?.let { NavigationUri.from(it) }
        if (navigationUri != null) {
            navigateOnSegmentClick(context, navigationUri, stationLayout, segment)
            return true
        }
    }

    return navigationUri != null
}

fun showPbsMM(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment
): Boolean {
    // If the PBS media manager is not configured, both PBS ids are ignored and later handlers run.
    if (!PbsMediaManager.isConfigured()) {
        return false
    }

    // A show id takes precedence over an asset id when a segment has both.
    val showId = segment.pbsMmShowId
    if (showId.isNeitherNullNorEmpty()) {
        context.startActivity(ShowActivity.starter(showId, null))
        return true
    }

    val assetId = segment.pbsMmAssetId
    if (assetId.isNeitherNullNorEmpty()) {
        val analyticData = PbsMmAssetLaunchHelper.AnalyticData(
            StationLayouts.getNameForAnalytic(stationLayout),
            "LiveFragment"
        )
        PbsMmAssetLaunchHelper.open(context, assetId, analyticData)
        return true
    }

    return false
}

/**
 * Any non-blank videoUrl consumes the tap. Non-embeddable videos open in the web screen and
 * embeddable ones in the video player. The title is passed through Html.fromHtml in both cases, so
 * HTML markup in it is rendered rather than shown raw.
 */
fun showVideo(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment
): Boolean {
    if (!segment.videoUrl.isNullOrBlank()) {
        if (!segment.youtubeEmbeddable) {
            WebActivity.Arguments(
                Uri.parse(segment.videoUrl),
                Html.fromHtml(segment.title).toString()
            )
                .launcher()
                .start(context)
        } else {
            VideoPlayerActivity.Arguments().apply {
                this.segment = segment
                this.imageUrl = segment.imageUrl
                this.videoCollection = stationLayout.headerTitle
                this.videoUrl = segment.videoUrl
                this.videoTitle = Html.fromHtml(segment.title).toString()
                // The segment URL's link block is appended to the description before HTML parsing,
                // so the link appears in the rendered description.
                this.description = Html.fromHtml(
                    segment.segmentDescription + linkBlockOrEmpty(
                        segment.url
                    )
                )
                this.videoSubtitle = segment.formatAuthors()
                this.parentType = "LiveFragment"
                this.parentName = StationLayouts.getNameForAnalytic(stationLayout)
                this.shareUrl = segment.url
            }.start(context)
        }
        return true
    }

    return false
}

/**
 * Returns true whenever onDemandSource is set, whichever branch runs. With no program and no id it
 * opens the on-demand list through the router. With a program but no id, the last-episode flag
 * chooses between details by program id and a preloaded program screen. With both set it opens
 * segment details. With an id but no program it launches nothing. From handleSegmentClick, program
 * is always set before this is reached.
 */
fun handleOnDemandSource(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment
): Boolean {
    if (segment.onDemandSource == null) {
        return false
    }

    val dsId = segment.id
    val program = segment.program

    if (program == null && dsId == null) {
        App.ctx()!!.navigation.router.navigate(OnDemandFragment::class.java)
    } else if (program != null && dsId == null) {
        if (segment.isRBMOnDemandLastEpisode) {
            SegmentDetailsActivity.start(context, program.id, stationLayout)
        } else {
            startProgramWithPreload(context, segment)
        }
    } else if (program != null) {
        SegmentDetailsActivity.start(context, segment, stationLayout, null)
    }

    return true
}

/**
 * Shows a progress dialog, runs the lookup on the io scheduler and handles the result on the main
 * thread. segment.program must be non-null, or the callable throws.
 */
fun startProgramWithPreload(context: Context, segment: Segment) {
    val progressDialog = ProgressDialog.show(context, null, "Loading program...")
    // A screen closed or recreated while loading neither dismisses its dialog nor starts the next.
    val gone = { (context as? Activity)?.run { isFinishing || isDestroyed } == true }

    // Lookup order: first the live station's individual on-demand programs matched by id, then the
    // program's segments from the stations service. When both give nothing, it throws.
    Single.fromCallable {
        val id = segment.program!!.id
        val stationService = App.getStationsService()
        val station = App.ctx()!!.model().liveSelectedStation!!

        // first look the program up among the station's on-demand programs
        val local = stationService
            .getIndividualOnDemandPrograms(station.id, false)
            .firstOrNull { p -> p.id == id }
        if (local != null) {
            return@fromCallable local
        }

        // otherwise load the program's segments
        val from = App.getStationsService().getOnDemandProgramSegments(id, Date(), Date())
        if (from != null) {
            return@fromCallable from
        }

        throw IllegalStateException("Program not found")
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate { if (!gone()) progressDialog.dismiss() }
        .onErrorReturn {
            // Any failure, including a null live station, is replaced by the segment's own program
            // retitled with the segment title and grouped by month. The program screen therefore
            // still opens, and segment.program is changed in place.
            segment.program!!.apply {
                title = segment.title

                groupingStyle = Program.ProgramGroupingStyle.MONTH
            }
        }
        .subscribe(
            { p ->
                if (!gone()) ProgramDetailsActivity.start(context, p, null)
            },
            {
                // Reached only if the error replacement itself throws, for example when
                // segment.program is null.
                Log.wtf(TAG, "loading program")
            })
}

/**
 * Unlike the overlay path, the segment's selectNavigation is parsed directly, without being
 * resolved through an overlay.
 */
fun performRegularNavigation(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment
): Boolean {
    val selectNavigation = segment.selectNavigation
    val navigationUri = NavigationUri.from(selectNavigation)
    if (navigationUri != null) {
        navigateOnSegmentClick(context, navigationUri, stationLayout, segment)
        return true
    }
    return false
}

/**
 * Last step of the chain, which always ends here if no earlier handler took the tap.
 * IN_BROWSER_LINK and IN_APP_LINK return from inside their branches. IN_NEWS_RIVER_LINK,
 * IN_APP_DESCRIPTION and a null method fall through to the segment details screen at the end.
 * Every other display method returns without opening anything.
 */
fun handleDisplayMethod(
    context: Context,
    stationLayout: StationLayout,
    segment: Segment,
    station: Station?
) {
    val displayMethod = resolveDisplayMethod(stationLayout, segment)

    val url = segment.url

    when (displayMethod) {
        DisplayMethod.IN_BROWSER_LINK -> {
            // If no browser navigation can be built from the URL, nothing opens and no analytics
            // are sent.
            val navigate = NavigationDatasource.inBrowserLinkNavigation(url)
            if (navigate != null) {
                context.performNavigation(navigate)
                // Analytics are sent only when a station is known.
                station?.let { sendOpenSectionItemAnalytics(it, StationLayouts.getNameForAnalytic(stationLayout), segment) }
            }
            return
        }

        DisplayMethod.IN_APP_LINK -> {
            // A segment whose video URL equals its link URL opens in the video launcher with
            // childSecurity on, before the audio and web checks run.
            if (segment.videoUrl != null && segment.videoUrl == url) {
                SegmentDetailsFragment.segmentVideoLauncher(segment).apply {
                    this.childSecurity = true
                    this.parentType = "LiveFragment"
                    this.parentName = StationLayouts.getNameForAnalytic(stationLayout)
                }.start(context)
                return
            }

            if (segment.audioUrl.isNeitherNullNorEmpty()) {
                segment.displayMethod = displayMethod
                DisplayFeatureResolver.resolveDisplayFeatures(segment, stationLayout)
                SegmentDetailsActivity.start(context, segment, stationLayout, station)
                return
            }

            segment.displayMethod = displayMethod
            DisplayFeatureResolver.resolveDisplayFeatures(segment, stationLayout)
            startInAppLinkInWebActivity(context, segment, station, stationLayout.sectionName())
            return
        }

        DisplayMethod.IN_NEWS_RIVER_LINK, DisplayMethod.IN_APP_DESCRIPTION, null -> {}

        else -> return
    }

    // The resolved method is stored on the segment before the resolver and the details screen
    // receive it.
    segment.displayMethod = displayMethod
    DisplayFeatureResolver.resolveDisplayFeatures(segment, stationLayout)
    SegmentDetailsActivity.start(context, segment, stationLayout, station)
}

/**
 * Uses only the first SELECT_DISPLAY_METHOD overlay. If the overlay forces an override, or the
 * segment has no method, the overlay's value is deserialized; otherwise the segment's method is
 * kept. A value that deserializes to null falls back to the segment's own method, which may itself
 * be null. Example: without forceOverride, a segment with IN_APP_LINK stays IN_APP_LINK; with
 * forceOverride, the overlay's value wins if it parses.
 */
fun resolveDisplayMethod(sl: StationLayout, segment: Segment): DisplayMethod? {
    val selectDisplayMethodOverlay: ElementOverlay? = sl.elementOverlays
        .firstOrNull { overlay: ElementOverlay -> overlay.type == ElementOverlay.Type.SELECT_DISPLAY_METHOD }

    if (selectDisplayMethodOverlay != null) {
        val segmentDM = segment.displayMethod
        val displayMethod =
            if (selectDisplayMethodOverlay.forceOverride || segmentDM == null) {
                // overwrite
                val value = selectDisplayMethodOverlay.value
                DisplayMethodConverter().deserialize(value)
            } else {
                // preserve
                segmentDM
            }

        if (displayMethod != null) {
            return displayMethod
        }
    }

    return segment.displayMethod
}

/**
 * When isHidePlayer is set, the third argument is false and no audio URL is passed; otherwise the
 * segment's audioUrl goes along. The screen name reported for metrics is overridden to "Home
 * View". Analytics are sent after the activity is started, and only when a station is known.
 */
fun startInAppLinkInWebActivity(
    context: Context,
    segment: Segment,
    station: Station?,
    layoutName: String
) {
    val webPlayerMode = segment.isHidePlayer

    val intent = WebActivity.Arguments(
        Uri.parse(segment.url),
        segment.title,
        !webPlayerMode,
        if (webPlayerMode) null else segment.audioUrl,
        segment
    )
        .launcher()
        .putExtra(MetricsHelper.EXTRA_OVERRIDE_SCREEN_NAME, "Home View")

    intent.start(context)

    station?.let { sendOpenSectionItemAnalytics(it, layoutName, segment) }
}

/**
 * Sends the station id as a string, the station name, the layout name and the segment title; the
 * last two parameters are always null.
 */
fun sendOpenSectionItemAnalytics(station: Station, layoutName: String, segment: Segment) {
    App.ctx()!!.metrics().analytics().openSectionItem(
        OpenSectionItemParams(
            station.id.toString(),
            station.name,
            layoutName,
            segment.title,
            null,
            null
        )
    )
}
