/*
 * Turns a ControlMessage into a NavigationRequest and performs it on the given context. A display
 * method in the controls is tried first. If it gives no request, a selectNavigation key is
 * resolved through NavigationUri, and a "playLive" media control schedules live playback. If the
 * controls still yield nothing, the message link opens as an in-app link with the message title.
 */
package com.calravel.pma.core.navigation

import android.content.Context

import androidx.annotation.VisibleForTesting

import com.calravel.App
import com.calravel.pma.core.navigation.ControlMessage.DisplayMethod.InAppDescription
import com.calravel.pma.core.navigation.ControlMessage.DisplayMethod.InAppLink
import com.calravel.pma.core.navigation.ControlMessage.DisplayMethod.InBrowserLink
import com.calravel.pma.core.navigation.ControlMessage.DisplayMethod.InNewsRiverLink
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ControlMessageHandler {

    /**
     * Does nothing when no request can be built.
     */
    internal fun handle(context: Context, data: ControlMessage) {
        createNavRequest(context, data)?.let { context.performNavigation(it) }
    }

    /**
     * When controls are absent or give null, a non-null messageLink becomes an in-app link
     * request; with no link as well, the result is null.
     */
    @VisibleForTesting
    internal fun createNavRequest(context: Context, data: ControlMessage): NavigationRequest? {
        var result: NavigationRequest? = data.controls?.let { controls ->
            handleControls(controls, data, context)
        }
        if (result == null) {
            result = data.messageLink?.let { NavigationDatasource.inAppLinkNavigation(it, data.title) }
        }
        return result
    }

    /**
     * Order matters: a non-null display-method request returns at once, so selectNavigation and
     * the playLive control are skipped in that case.
     */
    private fun handleControls(controls: ControlMessage.Controls, data: ControlMessage, context: Context): NavigationRequest? {
        var result: NavigationRequest? = null
        controls.selectDisplayMethod?.let {
            result = dispatchDisplayMethod(it, data)
        }
        if (result != null) {
            return result
        }
        controls.selectNavigation?.let {
            result = dispatchSelectNavigation(context, it, data)
        }
        if (controls.mediaControl == "playLive") {
            // Runs on GlobalScope, so it is not tied to any screen. It waits 500 ms on the main
            // dispatcher, then casts the application context to App and starts live playback,
            // whether or not a request was built.
            GlobalScope.launch(Dispatchers.Main) {
                delay(500)
                (context.applicationContext as App).player().playLive()
            }
        }
        return result
    }

    private fun dispatchDisplayMethod(displayMethod: ControlMessage.DisplayMethod, data: ControlMessage): NavigationRequest? {
        return when (displayMethod) {
            InBrowserLink -> NavigationDatasource.inBrowserLinkNavigation(getUrl(data))
            InAppLink -> NavigationDatasource.inAppLinkNavigation(getUrl(data), data.title)
            // Both methods open the segment details screen, with the mapped display method stored
            // in the Segment.
            InAppDescription, InNewsRiverLink -> segmentScreenNavigation(displayMethod, data)
        }
    }

    private fun getUrl(url: ControlMessage): String? {
        return url.messageLink
    }

    /**
     * Builds a new Segment from the message. A null title becomes an empty string, and missing
     * display features become an empty set; toSet collapses any duplicate features.
     */
    private fun segmentScreenNavigation(dm: ControlMessage.DisplayMethod, msg: ControlMessage): NavigationRequest {
        val segment = Segment()
        segment.title = msg.title ?: ""
        segment.displayStyle = msg.controls?.displayStyle
        segment.displayFeatures = msg.controls?.displayFeature?.toSet() ?: emptySet()
        segment.displayMethod = toRbmDisplayMethod(dm)
        segment.url = getUrl(msg)
        return NavigationRequests.intent(SegmentDetailsActivity.Arguments(segment).toIntent())
    }

    private fun toRbmDisplayMethod(displayMethod: ControlMessage.DisplayMethod): DisplayMethod {
        return when (displayMethod) {
            InBrowserLink -> DisplayMethod.IN_BROWSER_LINK
            InAppLink -> DisplayMethod.IN_APP_LINK
            InAppDescription -> DisplayMethod.IN_APP_DESCRIPTION
            InNewsRiverLink -> DisplayMethod.IN_NEWS_RIVER_LINK
        }
    }

    /**
     * Inverse of toRbmDisplayMethod, mapping each rbm value back to the matching ControlMessage
     * method.
     */
    private fun toDisplayMethod(displayMethod: DisplayMethod): ControlMessage.DisplayMethod {
        return when (displayMethod) {
            DisplayMethod.IN_BROWSER_LINK -> InBrowserLink
            DisplayMethod.IN_APP_LINK -> InAppLink
            DisplayMethod.IN_APP_DESCRIPTION -> InAppDescription
            DisplayMethod.IN_NEWS_RIVER_LINK -> InNewsRiverLink
        }
    }

    /**
     * The key is resolved through NavigationUri. The lambda supplies MessageRecordingFragment
     * arguments with the message body set as the question.
     */
    private fun dispatchSelectNavigation(context: Context, key: String, data: ControlMessage): NavigationRequest? {
        return NavigationUri(key).toNavigationRequest(context) {
            MessageRecordingFragment.Arguments().apply {
                question = data.body
            }
        }
    }
}
