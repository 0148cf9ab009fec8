/*
 * Turns a NavigationUri into a NavigationRequest and hands it to the context to perform. The uri's
 * first segment picks the destination, which is either a fragment request or an activity intent,
 * and some destinations read a second segment as a station or show id. For segment clicks, a lazy
 * provider builds message-recording arguments that are used only for recording destinations. An
 * unknown destination yields no request, so nothing is navigated.
 */
package com.calravel.pma.core.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.calravel.App
import com.calravel.fragments.BookmarksFragment
import com.calravel.fragments.EditStationsFragment
import com.calravel.fragments.LoginFragment
import com.calravel.messaging.GoogleServices
import com.calravel.news.NewsFragment
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.pma.feature.allegsw.membership.view.AllegswMembershipLoginActivity
import com.calravel.pma.feature.helpandsupport.view.HelpAndSupportFragment
import com.calravel.pma.feature.main.view.StreamPickerAdapter
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.main.view.ondemand.OnDemandFragment
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.pma.feature.search.SearchFragment
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout

private const val TAG = "OnSegmentClickHelperNav"


fun navigateOnSegmentClick(
    context: Context,
    dst: NavigationUri,
    stationLayout: StationLayout,
    segment: Segment,
) {

    // The lambda defers building the arguments, so the segment's authors are read only when the
    // uri targets message or voice recording.
    navigate(context, dst) { messageRecordingArguments(stationLayout, segment) }
}


fun navigate(
    context: Context,
    dst: NavigationUri,
    onMessageRecordingArgsProvider: (() -> MessageRecordingFragment.Arguments?)? = null,
) {
    (dst.toNavigationRequest(context, onMessageRecordingArgsProvider))
        ?.let { request -> context.performNavigation(request) }
}


fun NavigationUri.toNavigationRequest(
    context: Context,
    onMessageRecordingArgsProvider: (() -> MessageRecordingFragment.Arguments?)? = null,
): NavigationRequest? {
    return when (this.segment(0)) {
        "live" -> {
            // When segmentAsInt(1) gives 7, the fragment receives stationId=7; without an id, the
            // fragment gets null arguments rather than an empty bundle.
            navigationRequest<LiveFragment>(
                segmentAsInt(1)?.let { stationId -> bundleOf("stationId" to stationId) }
            )
        }

        "ondemand" -> {
            // Unlike live, a missing id is resolved from the currently selected live station
            // instead of being left empty.
            this.segmentAsInt(1)
                ?.let { stationId -> navigationRequest<OnDemandFragment>(bundleOf("stationId" to stationId)) }
                ?: context.createOnDemandNavigationRequest()
        }
        "stations" ->
            navigationRequest<EditStationsFragment>()

        "news" ->
            navigationRequest<NewsFragment>()

        "search" ->
            navigationRequest<SearchFragment>()

        "donation" ->
            NavigationDatasource.createDonationNavigation()

        "authorizedlogin" ->
            navigationRequest<LoginFragment>()

        "allegianceauthorizedlogin" -> {
            NavigationRequests.intent(Intent(context, AllegswMembershipLoginActivity::class.java))
        }

        "helpandsupport" ->
            navigationRequest<HelpAndSupportFragment>()

        "bookmark" ->
            navigationRequest<BookmarksFragment>()

        "alarm" ->
            navigationRequest<AlarmFragment>()

        "sleeptimer" ->
            navigationRequest<AlarmFragment>()

        "messagerecording", "voicerecording" ->
            navigationRequest<MessageRecordingFragment>(
                onMessageRecordingArgsProvider?.invoke()?.bundle
            )

        "pbsmmshowid" -> {
            (segment(1)?.let { showId ->
                ShowActivity.starter(showId)
            })?.let { NavigationRequests.intent(it) }
                ?: run {
                    // The result stays null, so navigate does nothing for a show uri that has no
                    // second segment.
                    Log.w(TAG, "Can't display PBS show without id")
                    null
                }
        }

        "pbspassportlogin" -> {
            NavigationRequests.intent(Intent(context, LoginActivity::class.java))
        }

        null -> {
            GoogleServices.reportCrash(IllegalStateException("Navigation destination (null) is unknown"))
            null
        }

        else -> {
            // An unrecognized name is reported as a non-fatal crash that quotes the segment, and
            // no navigation happens.
            GoogleServices.reportCrash(IllegalStateException("Navigation destination (\"${segment(0)}\") is unknown"))
            null
        }
    }
}

inline fun <reified T : Fragment> navigationRequest(args: Bundle? = null): NavigationRequest =
    NavigationRequests.fragment(T::class.java, args)

/**
 * Differs from the fragment overload by taking a Context to build an explicit intent for the
 * reified activity.
 */
inline fun <reified T : Activity> navigationRequest(context: Context): NavigationRequest =
    NavigationRequests.intent(Intent(context, T::class.java))


/**
 * receiverEmail stays null unless the segment has exactly one author and that author is a valid
 * email.
 */
private fun messageRecordingArguments(stationLayout: StationLayout, segment: Segment) = MessageRecordingFragment.Arguments().apply {
    title = stationLayout.headerTitle
    question = segment.title
    receiverEmail = segment.getReceiverEmailFromAuthor()
}

private fun Context.createOnDemandNavigationRequest(): NavigationRequest {
    // Both values are force-unwrapped, so this needs an app context and a live-selected station.
    val liveSelectedStation = App.ctx()!!.model().liveSelectedStation!!
    // An index of -1 means the on-demand stream picker does not list the selected station.
    val hasOnDemand = StreamPickerAdapter.getOnDemandInstance().getStationIndexById(liveSelectedStation.id) != -1

    return navigationRequest<OnDemandFragment>()
        .takeIf { hasOnDemand }
        ?: run {
            // Otherwise, the first app-menu item classed as on-demand supplies its own request; if
            // there is none, a plain OnDemandFragment request is used anyway.
            with(NavigationDatasource.forAppMenu(this)) {
                menuItems.firstOrNull { item -> NavigationDatasource.isItemOnDemand(item) }
                    ?.navigationRequest
            }
        }
        ?: navigationRequest<OnDemandFragment>()
}
