/*
 * Counts a segment's share menu options: zero when the segment is an in-news-river link or hides
 * share controls, else the number of share items its ShareDialogHelper lists.
 */
package com.calravel.pma.feature.main.interactor

import android.content.Context
import com.calravel.pma.common.arch.UseCase
import com.calravel.pma.feature.share.view.ShareDialogHelper
import com.calravel.rbm.data.DisplayFeature
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class CountSegmentShareMenuOptions @Inject constructor(
    @ApplicationContext private val context: Context,
) : UseCase<Segment, Int> {

    /**
     * The helper is built on every call, before the check, so it is created even when the result
     * is zero.
     */
    override operator fun invoke(segment: Segment): Int =
        isShareMenuAvailableUseCase(segment, ShareDialogHelper(context, segment))

    private fun isShareMenuAvailableUseCase(
        segment: Segment, shareDialogHelper: ShareDialogHelper,
    ): Int {
        return if (!(segment.displayMethod == DisplayMethod.IN_NEWS_RIVER_LINK
                || segment.displayFeatures.contains(DisplayFeature.HideShareControls)))
            shareDialogHelper.shareItems.size
        else 0
    }

}
