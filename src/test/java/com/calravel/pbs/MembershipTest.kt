/*
 * Checks MvaultImpl lookups against a local server that is started once per class and set up for
 * the app through useForApp. The server knows of no membership, so every lookup gives null. The
 * file also checks MembershipInfo's access rules and the length of the hash.
 */
package com.calravel.pbs

import com.calravel.pma.feature.pbs.passport.data.MvaultImpl
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl.Companion.hash
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl.Companion.hashIfTestMailOrNull
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo
import com.calravel.stubs.pbs.PbsServer
import java.time.ZonedDateTime
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Membership lookups (MVault stand-in: nobody has a membership) and the access rules. */
@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    /**
     * The server is shared by all tests in the class: it starts before the first test and stops
     * after the last.
     */
    companion object {
        private lateinit var server: PbsServer

        @JvmStatic @BeforeClass fun start() {
            server = PbsServer.start()
            server.useForApp()
        }

        @JvmStatic @AfterClass fun stop() = server.stop()
    }

    @Test fun lookupsFindNoMembership() {
        val mvault = MvaultImpl("station", "key", "secret")
        // Lookups by pid, by email and with no pid at all each give null.
        assertNull(mvault.getMembershipInfoByPid("5f1c0d2e-7a44-4c1b-9a61-2f0e8d3b6c10", null, null))
        assertNull(mvault.getMembershipInfoByEmail("viewer@example.org"))
        assertNull(mvault.getMembershipInfoByPid(null, null, null))
        // a hash that is not on the guest list grants nothing either
        val hash = "viewer@example.org".hash()
        // hash is an extension on String, and hashIfTestMailOrNull gives null for an ordinary
        // address.
        assertNull(mvault.getMembershipInfoByPid(null, hash, ZonedDateTime.now().plusDays(30)))
        assertNull("viewer@example.org".hashIfTestMailOrNull())
        // other station credentials change nothing
        assertNull(MvaultImpl("other", "k2", "s2").getMembershipInfoByPid("pid", null, null))
    }

    @Test fun accessRules() {
        val now = ZonedDateTime.now()
        // The grace date is passed for both of the later date fields.
        fun info(status: String, start: Long, grace: Long) =
            MembershipInfo(status, now.plusDays(start), now.plusDays(grace), now.plusDays(grace), "pid")
        // Access needs the status to be exactly "On" (case matters), a start date already past and
        // a grace date still ahead.
        assertTrue(info("On", -10, 10).hasAccess())
        assertFalse(info("Off", -10, 10).hasAccess())
        assertFalse(info("on", -10, 10).hasAccess())
        assertFalse(info("On", 1, 10).hasAccess())
        assertFalse(info("On", -10, -1).hasAccess())
        // Even a one-character input hashes to 64 characters.
        assertEquals(64, "x".hash().length)
    }
}
