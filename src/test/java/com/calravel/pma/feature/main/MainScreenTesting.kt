package com.calravel.pma.feature.main

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.calravel.R
import com.calravel.StandIns
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.rbm.data.Station
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The main screen's tests' host part: the app started up to MainActivity, the looper, the view tree. */
internal object MainScreenTesting {
    /**
     * Each read goes to RuntimeEnvironment, so it returns the application of the test now running.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Throws when the rbm.baseUrl system property is not set.
     */
    val rbm: String get() = System.getProperty("rbm.baseUrl")!!

    /** The app as it starts: launcher, registration (skipped), then the main screen. */
    fun mainActivity(): FragmentActivity {
        // The callbacks are registered before the launch, so the launcher and the registration
        // screen are recorded too; the last entry is the activity resumed most recently.
        val resumed = mutableListOf<Activity>()
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
        })
        val main = StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 60_000) {
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            // one that stays (until the start is over, a screen is closed and sent back to the launcher)
            resumed.lastOrNull()?.let { it.javaClass.simpleName == "MainActivity" && !it.isFinishing } == true
        } as FragmentActivity
        // its first screen (the live tab) in place
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.content_frame) != null }
        // what the start left (permission request, tutorial) is not the tests'
        while (shadowOf(app).nextStartedActivity != null) Unit
        return main
    }

    /** Runs the main looper (and real time, for the stand-ins) until [done]; false after 20 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        // The deadline is on the wall clock. The 50 ms sleep lets background threads move between
        // idles, and [done] is checked only after an idle.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** [name]'s live page, picked from the live tab's station picker as a listener does. */
    fun pickStation(main: Activity, name: String) {
        (main.findViewById<ViewGroup>(R.id.tabs).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() throws unless the dialog holds exactly one ListView; the second single() throws
        // unless exactly one station has that name.
        val picker = views(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView).filterIsInstance<ListView>().single()
        picker.performItemClick(null, (0 until picker.adapter.count).single { (picker.adapter.getItem(it) as Station).name == name }, 0)
    }

    /**
     * Depth first, each parent before its children, starting with [root].
     */
    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown is false when the view or any ancestor is not visible, so hidden text is left out.
     */
    fun texts(root: View) = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    fun content(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.content_frame)

    /** Creates the activity the app asked to start, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launchStarted(): T {
        // nextStartedActivity takes the intent off the queue, so a second call sees the following
        // start.
        val intent = checkNotNull(shadowOf(app).nextStartedActivity) { "no activity started" }
        // The cast is unchecked: a wrong [T] shows up as a ClassCastException at the caller.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }
}
