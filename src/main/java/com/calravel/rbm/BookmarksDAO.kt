package com.calravel.rbm

import com.calravel.rbm.data.Bookmark
import java.util.Date

/**
 * The bookmarks of the signed-in RBM user.
 */
interface BookmarksDAO {
    /** Bookmarks the moment [date] (null: now) of a station's live stream. */
    @Throws(BookmarkDAOException::class)
    fun createBookmarkByTime(rating: Int, stationId: Int, date: Date?): Bookmark

    /**
     * Bookmarks one segment of a program.
     */
    @Throws(BookmarkDAOException::class)
    fun createBookmarkByProgramAndSegment(rating: Int, programId: Int, segmentId: Int): Bookmark

    /** Bookmarks a station's feed item by its guid. */
    @Throws(BookmarkDAOException::class)
    fun createBookmarkByStationIdAndGuid(stationId: Int, guid: String?): Bookmark

    /** The user's bookmarks, newest first. */
    @Throws(BookmarkDAOException::class)
    fun retrieveBookmarks(limit: Int, offset: Int): List<Bookmark>

    /**
     * Deletes the user's bookmark with this id.
     */
    @Throws(BookmarkDAOException::class)
    fun deleteBookmark(bookmarkId: Int)

    /** Sends the bookmark by email to [emails]. */
    @Throws(BookmarkDAOException::class)
    fun share(bookmarkId: Int, emails: List<String>?, subject: String?, message: String?)
}
