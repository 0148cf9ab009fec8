/*
 * Runs AndroidPullBookmarksDAO against one local RbmServer, which the companion object starts
 * before the tests and stops after them. One test creates bookmarks in three ways, then pages the
 * list, shares a bookmark and deletes one. The other test checks that each refused request comes
 * back as a BookmarkDAOException with a readable message. Every failure case goes through
 * failsWith, which matches only part of the message.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.BookmarkDAOException
import com.calravel.rbm.CredentialsProvider
import com.calravel.rbm.RbmApi
import com.calravel.stubs.rbm.RbmServer
import java.time.Instant
import java.util.Date
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    companion object {
        private lateinit var server: RbmServer

        @JvmStatic @BeforeClass fun start() {
            server = RbmServer.start()
            RbmApi.config.baseUrl = server.baseUrl()
        }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }

    private class Login(private val login: String, private val password: String) : CredentialsProvider {
        override fun getLogin() = login
        override fun getPassword() = password
        override fun isValidCredentials() = login.isNotEmpty() && password.isNotEmpty()
    }

    /**
     * Passes only when call throws BookmarkDAOException with the text in its message; a normal
     * return fails, another exception propagates, and a null message throws on the !!.
     */
    private fun failsWith(message: String, call: () -> Unit) {
        try {
            call()
            fail("no BookmarkDAOException")
        } catch (e: BookmarkDAOException) {
            assertTrue(e.message, e.message!!.contains(message))
        }
    }

    @Test fun createListDeleteAndShare() {
        val dao = AndroidPullBookmarksDAO(Login("listener@example.com", "secret1"))
        val moment = Date.from(Instant.parse("2024-05-06T14:30:00Z"))
        val byTime = dao.createBookmarkByTime(4, 1001, moment)
        assertEquals(4, byTime.rating)
        assertEquals(1001, byTime.stationId)
        assertEquals(moment, byTime.time)
        val bySegment = dao.createBookmarkByProgramAndSegment(5, 201, 3002)
        assertEquals(3002, bySegment.segmentId)
        val byGuid = dao.createBookmarkByStationIdAndGuid(1002, "news-1 & more")
        assertEquals("news-1 & more", byGuid.guid)

        // newest first, paged
        assertEquals(listOf(byGuid.id, bySegment.id, byTime.id), dao.retrieveBookmarks(10, 0).map { it.id })
        // Arguments 1 and 1 give one item after skipping the newest, byGuid, so only bySegment
        // remains.
        assertEquals(listOf(bySegment.id), dao.retrieveBookmarks(1, 1).map { it.id })

        dao.share(bySegment.id, listOf("friend@example.com"), "Listen", "A good one")
        // The server records each share as "id: recipient", and last() reads the one just made.
        assertEquals("${bySegment.id}: friend@example.com", server.shares.last())
        failsWith("Invalid email") { dao.share(bySegment.id, listOf("nobody"), null, null) }

        dao.deleteBookmark(byTime.id)
        assertEquals(listOf(byGuid.id, bySegment.id), dao.retrieveBookmarks(10, 0).map { it.id })
        // Deleting the same id again fails, since the first delete removed it.
        failsWith("Bookmark not found") { dao.deleteBookmark(byTime.id) }
    }

    @Test fun refusedRequests() {
        // Empty login and password give "Not logged in", while a wrong password for a real login
        // gives "Login refused".
        failsWith("Not logged in") { AndroidPullBookmarksDAO(Login("", "")).retrieveBookmarks(10, 0) }
        failsWith("Login refused") { AndroidPullBookmarksDAO(Login("listener@example.com", "wrong")).retrieveBookmarks(10, 0) }
        val dao = AndroidPullBookmarksDAO(Login("listener@example.com", "secret1"))
        failsWith("Segment not found") { dao.createBookmarkByProgramAndSegment(3, 202, 3001) }
        failsWith("Rating must be") { dao.createBookmarkByTime(9, 1001, null) }
    }
}
