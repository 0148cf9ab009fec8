/*
 * Bookmarks a segment on the server on an I/O thread, then shows a success or failure toast on the
 * main thread.
 */
package com.calravel.pma.feature.share.view

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.calravel.R
import com.calravel.rbm.data.Segment
import com.calravel.service.StationsCacheService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * "Share" to the user's own RBM bookmarks: the segment is bookmarked on the server and a toast
 * tells how that went.
 */
object ShareBookmark {
    private const val TAG = "ShareBookmark"
    /**
     * Sent as the rating argument only on the program-and-segment path; the station-and-guid path
     * takes no rating.
     */
    private const val RATING = 1

    @JvmStatic
    fun shareThroughBookmark(context: Context, stationId: Int, segment: Segment, service: StationsCacheService) {
        // The application context is captured instead of the caller's, so the pending request does
        // not hold on to an activity; toasts need no activity.
        val appContext = context.applicationContext
        Completable.fromAction {
            val programId = segment.program?.id
            val segmentId = segment.id
            // The program-and-segment call is used only when the program id is present and
            // non-zero and the segment id is present. For example, a program id of 0 falls back to
            // the station id and the segment guid.
            if (programId != null && programId != 0 && segmentId != null) {
                service.createBookmarkByProgramAndSegment(RATING, programId, segmentId)
            } else {
                service.createBookmarkByStationIdAndGuid(stationId, segment.guid)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { Toast.makeText(appContext, R.string.bookmark_added, Toast.LENGTH_SHORT).show() },
                {
                    // Any exception thrown by either service call ends up here.
                    Log.w(TAG, "Bookmark failed", it)
                    Toast.makeText(appContext, R.string.bookmark_failed, Toast.LENGTH_SHORT).show()
                }
            )
    }
}
