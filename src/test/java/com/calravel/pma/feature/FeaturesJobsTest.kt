package com.calravel.pma.feature

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.pma.common.alarm.AlarmReceiver
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.player.installMp3Decoder
import com.calravel.player.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/**
 * The jobs of the alarm, push messages, message recording and registration, through the app as
 * it starts (App, the launcher, the main screen) with the stand-in servers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class FeaturesJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private val platformAlarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val resumed = mutableListOf<Activity>()

    init {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
            override fun onActivityCreated(activity: Activity, state: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Starts the app from the launcher (skipping the registration form) up to the main screen. */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): FragmentActivity {
        val activity = StandIns.runUntil(app, intent, 60_000) {
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            resumed.lastOrNull()?.javaClass?.simpleName == "MainActivity"
        }
        assertEquals("MainActivity", activity.javaClass.simpleName)
        return activity as FragmentActivity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private inline fun <reified F : Fragment> FragmentActivity.shown(): F {
        idle()
        return supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    private fun wakeAlarms() = platformAlarms.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.data.toString().contains("kind=wake") }

    private fun fire(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) =
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

    @Test
    fun theWakeAlarmIsSetPlaysTheStationWhenItFiresAndIsSetAgainAfterAReboot() {
        installMp3Decoder()
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = launch()
        App.ctx().navigation.router.navigate(AlarmFragment::class.java)
        val alarm = main.shown<AlarmFragment>().childFragmentManager.findFragmentById(R.id.alarm_toggle_container)!!.requireView()

        alarm.findViewById<TextView>(R.id.time).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(6, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        alarm.findViewById<Switch>(R.id.on_off).performClick()
        idle()

        assertEquals("06 : 30 AM", alarm.findViewById<TextView>(R.id.time).text.toString())
        val now = LocalDateTime.now()
        var at = LocalDate.now().atTime(LocalTime.of(6, 30))
        if (!at.isAfter(now)) at = at.plusDays(1)
        assertEquals(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), wakeAlarms().single().triggerAtMs)

        fire(wakeAlarms().single())
        val player = App.getAudioService()
        assertTrue(runUntil(30_000) { player.isPlaying })
        assertTrue(player.isLiveMode)
        assertEquals(player.station!!.id, player.currentlyPlayingStation!!.id)

        // A reboot drops the platform's alarms; the boot broadcast sets the alarm again
        platformAlarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        assertTrue(wakeAlarms().isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(1, wakeAlarms().size)
    }
}
