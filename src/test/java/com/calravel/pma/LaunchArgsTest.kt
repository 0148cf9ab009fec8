/*
 * Checks the launch-argument helpers. A Bundle passed to pmaIntent is read back by an activity
 * built from that intent through requireLaunchArgs, which throws IllegalStateException when the
 * intent carries none. A fragment's launchArgs live in its arguments without displacing other
 * keys, and Keys builds extra and action names under a fixed prefix.
 */
package com.calravel.pma

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LaunchArgsTest {

    @Test fun activityGetsItsLaunchArguments() {
        val args = Bundle().apply { putString("title", "Morning Roots") }
        val intent = pmaIntent(Activity::class, args, RuntimeEnvironment.getApplication())
        // LAUNCH_ARGS is pinned to its exact string, so any change to the constant fails this
        // test.
        assertEquals("com.folkalley.android.LAUNCH_ARGS", LAUNCH_ARGS)
        val activity = Robolectric.buildActivity(Activity::class.java, intent).get()
        assertEquals("Morning Roots", activity.requireLaunchArgs<Bundle>().getString("title"))

        // An activity built with no intent has no launch arguments, so requireLaunchArgs must
        // throw rather than return null.
        val bare = Robolectric.buildActivity(Activity::class.java).get()
        val error = runCatching { bare.requireLaunchArgs<Bundle>() }.exceptionOrNull()
        assertTrue(error is IllegalStateException)
    }

    @Test fun fragmentKeepsLaunchArgumentsBesideOtherArguments() {
        val fragment = Fragment()
        // A new fragment has no arguments bundle, and launchArgs reads as null instead of
        // throwing.
        assertNull(fragment.launchArgs)
        fragment.arguments = Bundle().apply { putInt("other", 1) }
        fragment.launchArgs = Bundle().apply { putString("uri", "https://example.com/") }
        assertEquals("https://example.com/", (fragment.launchArgs as Bundle).getString("uri"))
        // Setting launchArgs after arguments keeps the existing "other" entry.
        assertEquals(1, fragment.requireArguments().getInt("other"))
    }

    @Test fun keysArePrefixedWithTheApplicationId() {
        assertEquals("com.folkalley.android.extra.STATION_ID", Keys.extra("STATION_ID"))
        assertEquals("com.folkalley.android.action.menu.NOW_PLAYING_UPDATE", Keys.action("menu.NOW_PLAYING_UPDATE"))
    }
}
