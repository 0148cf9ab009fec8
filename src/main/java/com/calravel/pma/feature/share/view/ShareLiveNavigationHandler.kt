/*
 * Handles a live-stream share request by showing a dialog of share methods. The rows come from
 * ShareUtils.loadItems, and the tapped row's share type is mapped to its method through
 * shareMethod(). That method then shares the station's most recent song, the program name and a
 * link.
 */
package com.calravel.pma.feature.share.view

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.calravel.R
import com.calravel.pma.core.navigation.NavigationHandler
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.share.presenter.ShareLiveNavigationRequest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Offers the share methods for the live stream and shares the station's current song or program
 * through the one picked.
 */
@Singleton
class ShareLiveNavigationHandler @Inject constructor() : NavigationHandler<ShareLiveNavigationRequest> {

    override fun handle(activity: FragmentActivity, request: ShareLiveNavigationRequest): NavigationRequest? {
        val items = ShareUtils.loadItems(activity, null)
        AlertDialog.Builder(activity)
            .setTitle(R.string.popup_share_title)
            .setIcon(android.R.drawable.ic_menu_share)
            .setAdapter(ShareDialogHelper.ShareAdapter(activity, items)) { _, which ->
                val station = request.station
                // The song is looked up when the row is tapped, not when the dialog opens. The
                // link falls back to the station URL when the request has no program URL.
                items[which].shareType.shareMethod().shareLiveAudio(
                    activity,
                    station,
                    PlaylistDatasource.getMostRecentSong(station.id),
                    request.programName,
                    request.programUrl ?: station.url
                )
            }
            .create()
            .show()
        // No follow-up navigation; the dialog is the whole result.
        return null
    }
}
