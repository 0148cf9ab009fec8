/*
 * Handles share navigation requests by building a ShareDialogHelper from the request. It then
 * either performs a preselected share or shows the chooser.
 */
package com.calravel.pma.feature.share.view

import androidx.fragment.app.FragmentActivity

import com.calravel.pma.core.navigation.NavigationHandler
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ShareSegmentNavigationHandler @Inject constructor() : NavigationHandler<ShareSegmentNavigationRequest> {

    override fun handle(activity: FragmentActivity, request: ShareSegmentNavigationRequest): NavigationRequest? {
        val shareDialogHelper = ShareDialogHelper(
            context = activity,
            segment = request.segment,
            linkToContent = request.linkToContent,
            message = request.message
        )
        // With an index, clickOn runs that share directly and no dialog appears. clickOn returns
        // Unit, so the ?: branch runs only when shareItemIndex is null.
        request.shareItemIndex?.let { shareItemIndex ->
            shareDialogHelper.clickOn(shareItemIndex)
        } ?: shareDialogHelper.showShareDialog()

        // Returns null, so no further navigation follows this request.
        return null
    }
}
