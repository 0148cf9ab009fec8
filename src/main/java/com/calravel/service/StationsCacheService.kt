/*
 * Fronts remote station, bookmark and schedule sources for the app. Live schedules and the general
 * on-demand program list are fetched once and then served from shared in-memory storage, so later
 * calls reuse the first result. Individual program lists, segments and all bookmark calls go
 * straight to the remote source each time. Schedule loading is serialized by one lock shared
 * across all instances, while the @Synchronized methods lock only on their own instance.
 */
package com.calravel.service

import com.annimon.stream.Stream
import com.calravel.dao.AndroidPullStationsDAO
import com.calravel.pma.StationService
import com.calravel.rbm.BookmarkDAOException
import com.calravel.rbm.BookmarksDAO
import com.calravel.rbm.CredentialsProvider
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Bookmark
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.impl.AndroidPullBookmarksDAO
import com.calravel.rbm.impl.RbmApiFactory
import com.calravel.refactoring.persistence.mem.MemoryStorage
import java.util.Calendar
import java.util.Date
import kotlinx.datetime.LocalDate

class StationsCacheService(credentialsProvider: CredentialsProvider) {
    private val mRemoteStationsDAO = AndroidPullStationsDAO()
    private val mRemoteBookmarksDAO: BookmarksDAO = AndroidPullBookmarksDAO(credentialsProvider)
    private val rbmApi: RbmApi = RbmApiFactory().create()

    fun getLiveSchedule(stationId: Int, day: LocalDate): List<Schedule> {
        // The companion lock is shared across instances, so two services cannot both fetch the
        // same station and day at once.
        synchronized(scheduleRequestLock) {
            val storage = MemoryStorage.Daos.liveSchedule(stationId, day)
            // An empty cached list counts as not loaded, so a day with no schedules is requested
            // again on every call.
            if (storage.asList.isEmpty()) {
                storage.update { Stream.of(loadSchedulesFromNet(stationId, day)) }
            }
            return storage.asList
        }
    }

    private fun loadSchedulesFromNet(stationId: Int, day: LocalDate) = rbmApi.getSchedules(stationId, day)


    /**
     * Locks on this instance, not on scheduleRequestLock, so it can run alongside getLiveSchedule.
     */
    @Synchronized
    fun getOnDemandPrograms(): List<Program> {
        val storage = MemoryStorage.Daos.programs
        // Same empty-means-unloaded rule as live schedules; the default media types pick the
        // programs.
        if (storage.asList.isEmpty()) {
            storage.update { Stream.of(mRemoteStationsDAO.getOnDemandPrograms(StationService.MEDIA_TYPES_DEFAULT)) }
        }
        return storage.asList
    }

    /**
     * Always refetches the last 30 days; the result is not kept in the shared programs storage,
     * so a later getOnDemandPrograms still returns the general list.
     */
    @Synchronized
    fun getIndividualOnDemandPrograms(stationId: Int, enableLogo: Boolean): List<Program> {
        val calendar = Calendar.getInstance()
        // Window start is now minus 30 days, so a call on the 31st starts on the 1st; the end is
        // the current moment.
        calendar.add(Calendar.DATE, -LAST_PROGRAMS_INTERVAL)
        return Stream.of(
                mRemoteStationsDAO.getIndividualOnDemandPrograms(
                    stationId,
                    calendar.time,
                    Date(),
                    StationService.MEDIA_TYPES_DEFAULT,
                    enableLogo
                )
            ).toList()
    }

    fun getOnDemandProgramSegments(programId: Int, startDate: Date, endDate: Date): Program {
        return mRemoteStationsDAO.getOnDemandProgramSegments(programId, startDate, endDate)
    }

    /**
     * Bookmark calls pass straight through; BookmarkDAOException from the DAO reaches the caller
     * uncaught.
     */
    @Throws(BookmarkDAOException::class)
    fun createBookmarkByTime(rating: Int, stationId: Int, date: Date?): Bookmark {
        return mRemoteBookmarksDAO.createBookmarkByTime(rating, stationId, date)
    }

    @Throws(BookmarkDAOException::class)
    fun createBookmarkByProgramAndSegment(rating: Int, programId: Int, segmentId: Int): Bookmark {
        return mRemoteBookmarksDAO.createBookmarkByProgramAndSegment(rating, programId, segmentId)
    }

    @Throws(BookmarkDAOException::class)
    fun createBookmarkByStationIdAndGuid(stationId: Int, guid: String?): Bookmark {
        return mRemoteBookmarksDAO.createBookmarkByStationIdAndGuid(stationId, guid)
    }

    @Throws(BookmarkDAOException::class)
    fun retrieveBookmarks(limit: Int, offset: Int): List<Bookmark> {
        return mRemoteBookmarksDAO.retrieveBookmarks(limit, offset)
    }

    @Throws(BookmarkDAOException::class)
    fun deleteBookmark(bookmarkId: Int) {
        return mRemoteBookmarksDAO.deleteBookmark(bookmarkId)
    }

    @Throws(BookmarkDAOException::class)
    fun share(bookmarkId: Int, emails: List<String>?, subject: String?, message: String?) {
        return mRemoteBookmarksDAO.share(bookmarkId, emails, subject, message)
    }

    companion object {
        private val TAG = "StationsCacheService"

        /**
         * Number of days for which program data will be retrieved
         */
        private const val LAST_PROGRAMS_INTERVAL = 30
        /**
         * Static lock guarding getLiveSchedule for every instance in the process.
         */
        private val scheduleRequestLock = Object()
    }
}
