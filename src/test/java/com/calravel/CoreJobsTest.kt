package com.calravel

import android.app.Activity
import android.content.res.Resources
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.fragments.EditStationsFragment
import com.calravel.pma.app.data.db.AppDatabase
import com.calravel.pma.core.navigation.NavigationUri
import com.calravel.pma.core.navigation.navigate
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.feature.main.view.live.LiveFragment
import com.calravel.pma.feature.messaging.data.db.TopicEntity
import com.calravel.pma.feature.pbs.passport.LoginActivity
import com.calravel.stubs.bitly.BitlyServer
import com.calravel.utils.UrlUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/** The core jobs: the app database, navigation URIs, share links (start-up data: CoreStartupJobsTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class CoreJobsTest {
    companion object {
        /**
         * Runs before any test and so before App is created. Since StandIns starts its servers
         * lazily, only the first class in the JVM actually starts them.
         */
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    /**
     * Read on each use, so it always gives the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun launcher() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun navigationUrisOpenTheirScreens() {
        val resumed = mutableListOf<Activity>()
        // Records every resume in order, so the last entry is the activity on top.
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
        })
        // the listener skips the registration form
        val main = StandIns.runUntil(app, launcher(), 60_000) {
            // Clicks skip only while that view is shown, so the registration screen is left as
            // soon as it appears and later rounds do nothing.
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            resumed.lastOrNull() is MainActivity
        } as MainActivity
        fun open(uri: String): Fragment? {
            navigate(main, NavigationUri(uri))
            // Idling the main looper lets any work that navigate posted run before the frame is
            // read.
            shadowOf(Looper.getMainLooper()).idle()
            return main.supportFragmentManager.findFragmentById(R.id.content_frame)
        }
        // Case and surrounding blanks and slashes don't matter; a numeric second segment is the station
        val live = open(" /Live/1002 ")
        assertTrue(live is LiveFragment)
        // The station from the path reaches the fragment as its stationId argument.
        assertEquals(1002, live!!.requireArguments().getInt("stationId"))
        assertTrue(open("Stations") is EditStationsFragment)
        assertTrue(open("/alarm") is AlarmFragment)
        // An unknown place and a PBS show without its id go nowhere
        shadowOf(app).clearNextStartedActivities()
        // The frame still holds the AlarmFragment from the call before, which shows that these
        // URIs changed nothing.
        assertTrue(open("/nowhere") is AlarmFragment)
        assertTrue(open("/PbsMmShowId") is AlarmFragment)
        // Started activities were cleared just above, so any activity started by the two URIs
        // would show up here.
        assertNull(shadowOf(app).nextStartedActivity)
        // Places that are activities are started
        open("/PbsPassportLogin")
        // The intent is read from main's shadow: here the activity starts LoginActivity instead of
        // replacing the fragment.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun appDatabaseOfVersion37IsUpgradedAndKeepsTopics() {
        val file = app.getDatabasePath(AppDatabase.NAME)
        // The app opens its database at start (push topics, in the background): wait for that, then
        // put a database of version 37, as an earlier install left it, in its place
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to ten seconds. version gives -1 while the file is missing or
        // can't be opened, so the loop keeps waiting until the app's own open has set the current
        // version.
        while (version(file) != AppDatabase.VERSION && System.currentTimeMillis() < end) Thread.sleep(50)
        // Deleting first removes the app's current database, so the new file holds nothing but
        // version 37.
        app.deleteDatabase(AppDatabase.NAME)
        // use closes the handle, so the migration opens the file by itself.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.version = 37 }

        val migration = app.model().migration()
        // Version 37 must count as needing migration; after migrate, the same check must report
        // none.
        assertTrue(migration.isRequired())
        migration.migrate()
        assertFalse(migration.isRequired())

        val topics = listOf(
            TopicEntity("GeneralUser", "General", "News about the station", hidden = false, enabled = true),
            TopicEntity("Silent", "Silent", "", hidden = true, enabled = true))
        AppDatabase.build(app).run {
            topicDao().replaceAll(topics)
            // Disables one topic after replaceAll, so the read-back shows whether the flag is
            // stored on its own.
            topicDao().setEnabled("GeneralUser", false)
            close()
        }
        // read back by a new instance, as after a restart
        AppDatabase.build(app).run {
            // The assertion needs getAll to return the topics in insertion order, with only
            // GeneralUser changed to enabled = false.
            assertEquals(listOf(topics[0].copy(enabled = false), topics[1]), topicDao().getAll())
            // replaceAll with one topic must drop Silent, not add to the table.
            topicDao().replaceAll(topics.take(1))
            assertEquals(topics.take(1), topicDao().getAll())
            close()
        }
    }

    /**
     * -1 stands for no file, or a file that fails to open read-only.
     */
    private fun version(file: File): Int =
        if (!file.exists()) -1
        else runCatching { SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version } }.getOrDefault(-1)

    @Test
    fun withoutAnAccessTokenShareLinksStayAsTheyAre() {
        // this build has no Bitly access token
        assertEquals("", app.getString(R.string.bitly_generic_access_token))
        val link = "https://example.org/share/segment/7"
        // With an empty token, shorten gives the link unchanged; blockingGet waits for the single
        // result.
        assertEquals(link, UrlUtils.shorten(link).blockingGet())
    }

    @Test
    @Config(shadows = [BitlyToken::class])
    fun shareLinksAreShortenedThroughBitly() {
        // Two servers: one accepts BitlyToken.TOKEN, and the other is set up for a different
        // token, so it refuses this one.
        val bitly = BitlyServer.start(BitlyToken.TOKEN)
        val otherAccount = BitlyServer.start("another account")
        try {
            System.setProperty("bitly.baseUrl", bitly.baseUrl())
            val link = "https://example.org/share/segment/7?station=1002"
            val short = UrlUtils.shorten(link).blockingGet()!!
            assertTrue(short, short.startsWith(bitly.baseUrl() + "/"))
            val connection = URL(short).openConnection() as HttpURLConnection
            // Redirects are not followed, so the Location header, which should be the original
            // link, can be read.
            connection.instanceFollowRedirects = false
            assertEquals(link, connection.getHeaderField("Location"))
            // A refused shortening gives the link itself
            System.setProperty("bitly.baseUrl", otherAccount.baseUrl())
            assertEquals(link, UrlUtils.shorten(link).blockingGet())
        } finally {
            // Clears the property and stops both servers even when an assertion fails, so later
            // tests don't reach these servers.
            System.clearProperty("bitly.baseUrl")
            bitly.stop()
            otherAccount.stop()
        }
    }
}

/** A brand build with a Bitly access token: the token resource has a value. */
@Implements(Resources::class)
class BitlyToken : ShadowResources() {
    /**
     * The Resources instance being shadowed, handed in by Robolectric.
     */
    @RealObject lateinit var real: Resources

    /**
     * Only the token resource is replaced. Every other id goes to the real getText through the
     * reflector, so this shadow does not call back into itself.
     */
    @Implementation
    fun getText(id: Int): CharSequence =
        if (id == R.string.bitly_generic_access_token) TOKEN
        else reflector(ResourcesReflector::class.java, real).getText(id)

    @ForType(Resources::class)
    interface ResourcesReflector {
        // @Direct calls the framework method itself and skips the shadow.
        @Direct fun getText(id: Int): CharSequence
    }

    companion object {
        /**
         * The server started in shareLinksAreShortenedThroughBitly accepts this value as its
         * token.
         */
        const val TOKEN = "brand-token"
    }
}
