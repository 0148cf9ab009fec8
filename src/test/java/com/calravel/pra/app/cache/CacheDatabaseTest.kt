/*
 * Exercises CacheDatabase's key-value DAO on a Room database named CacheDatabase.NAME, which is
 * closed after each test. Inserting a key a second time replaces its record. deleteOlderThan
 * removes only the records whose expiry lies before the given instant.
 */
package com.calravel.pra.app.cache

import androidx.room.Room
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class CacheDatabaseTest {
    /**
     * allowMainThreadQueries lets the DAO calls run directly on the test thread.
     */
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), CacheDatabase::class.java, CacheDatabase.NAME)
        .allowMainThreadQueries()
        .build()
    private val dao = db.keyValueDao()

    @After fun close() = db.close()

    @Test fun recordsAreStoredReplacedAndExpired() {
        val now = Instant.ofEpochMilli(1_800_000_000_000)
        dao.insert(CacheRecord.create("daily", "old", now.plusSeconds(60)))
        // The key is the same, so the second insert replaces the first: findByKey then returns one
        // record, holding new and the +120 s expiry.
        dao.insert(CacheRecord.create("daily", "new", now.plusSeconds(120)))
        dao.insert(CacheRecord.create("stale", "x", now.minusSeconds(1)))
        dao.insert(CacheRecord.create("artwork", null))

        val daily = dao.findByKey("daily").single()
        assertEquals("new", daily.value)
        assertEquals(now.plusSeconds(120), daily.expireOn)
        assertNull(dao.findByKey("artwork").single().value)

        // Only the record that expired before now goes; one without expiry stays.
        assertEquals(1, dao.deleteOlderThan(now))
        assertTrue(dao.findByKey("stale").isEmpty())
        assertEquals(1, dao.findByKey("artwork").size)
    }
}
