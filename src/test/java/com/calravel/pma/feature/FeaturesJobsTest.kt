/*
 * Drives the app end to end under Robolectric. Each test launches the app from the launcher to
 * MainActivity, then works one feature: the wake alarm and sleep timer, the exact-alarm permission
 * prompt, the messaging topic list and notification settings, push notifications, audio and video
 * message recording, or the registration form. The assertions check what reaches the platform:
 * scheduled alarms, notifications, started activities, stored topics, written files and server
 * accounts. The servers start once per class, while Rx schedulers are started afresh before each
 * test and shut down after it, and FileProvider's root cache is cleared, so no test sees another's
 * threads or folders. Resumed activities are collected so launch can watch the top screen, and
 * alarms are found by the kind in their intent data and fired through AlarmReceiver directly.
 */
package com.calravel.pma.feature

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.activity.InitialActivity
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.messaging.MessagingService
import com.calravel.player.installMp3Decoder
import com.calravel.player.runUntil
import com.calravel.pma.app.data.db.AppDatabase
import com.calravel.pma.common.alarm.AlarmReceiver
import com.calravel.pma.feature.alarm.view.AlarmFragment
import com.calravel.pma.feature.messagerecording.view.AnimationView
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment
import com.calravel.pma.feature.messaging.data.TopicRepoImpl
import com.calravel.pma.feature.messaging.view.TopicListFragment
import com.calravel.pma.feature.registration.view.RegistrationActivity
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder

/**
 * The jobs of the alarm, push messages, message recording and registration, through the app as
 * it starts (App, the launcher, the main screen) with the stand-in servers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class FeaturesJobsTest {
    companion object {
        /**
         * JvmStatic gives JUnit the static method that BeforeClass requires.
         */
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's AlarmManager. The alarm tests read its scheduled list and cancel alarms
     * from it.
     */
    private val platformAlarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Every resumed activity in order; the last entry is taken as the screen on top.
     */
    private val resumed = mutableListOf<Activity>()

    init {
        // Registered in the initialiser so resumes from the very first launch of a test are
        // already seen.
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
        })
    }

    /** Starts the app from the launcher (skipping the registration form) up to the main screen. */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): FragmentActivity {
        // what an earlier screen started (a permission request) is not part of this start
        while (shadowOf(app).nextStartedActivity != null) continue
        // Each poll taps Skip whenever the registration screen shows it, and the wait ends once
        // the top activity is MainActivity, with 60 s allowed.
        val activity = StandIns.runUntil(app, intent, 60_000) {
            // the device's clock goes on (the splash waits out its time with a delayed message)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            resumed.lastOrNull()?.javaClass?.simpleName == "MainActivity"
        }
        assertEquals("MainActivity", activity.javaClass.simpleName)
        return activity as FragmentActivity
    }

    @Before
    fun newProcess() {
        // Each test is a process of its own: the Rx threads of an earlier test's app (its timers,
        // its disposals) must not reach into this one's
        Schedulers.start()
    }

    @After
    fun endOfProcess() {
        Schedulers.shutdown()
        // Robolectric gives each test its own files folders, and FileProvider keeps the roots it
        // found first in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Runs everything due on the main looper now, without moving its clock on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles first so a pending fragment transaction from a navigate call is committed. single
     * fails if the fragment is missing or there twice.
     */
    private inline fun <reified F : Fragment> FragmentActivity.shown(): F {
        idle()
        return supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    private fun wakeAlarms() = alarmsOf("wake")

    /**
     * Alarms are told apart by a kind=<name> part in the data of their PendingIntent's saved
     * intent, e.g. kind=wake or kind=sleep.
     */
    private fun alarmsOf(kind: String) = platformAlarms.scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.data.toString().contains("kind=$kind") }

    /**
     * Fires an alarm by handing its saved intent to a new AlarmReceiver instead of moving the
     * platform clock on.
     */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) =
        AlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)

    @Test
    fun theWakeAlarmIsSetPlaysTheStationWhenItFiresAndIsSetAgainAfterAReboot() {
        installMp3Decoder()
        // Exact alarms are allowed, so switching the alarm on schedules one instead of asking for
        // the permission.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = launch()
        App.ctx().navigation.router.navigate(AlarmFragment::class.java)
        val alarm = main.shown<AlarmFragment>().childFragmentManager.findFragmentById(R.id.alarm_toggle_container)!!.requireView()

        alarm.findViewById<TextView>(R.id.time).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // 6:30 is set in the picker and confirmed. The switch is then turned on and the looper
        // idled so the alarm is scheduled before the checks.
        picker.updateTime(6, 30)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        alarm.findViewById<Switch>(R.id.on_off).performClick()
        idle()

        // The time is shown in a 12-hour form with spaces round the colon.
        assertEquals("06 : 30 AM", alarm.findViewById<TextView>(R.id.time).text.toString())
        val now = LocalDateTime.now()
        // The expected trigger is the next 06:30 local time: today if it is still ahead, else
        // tomorrow. Run at 07:00, it is tomorrow's 06:30 in the system zone.
        var at = LocalDate.now().atTime(LocalTime.of(6, 30))
        if (!at.isAfter(now)) at = at.plusDays(1)
        assertEquals(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), wakeAlarms().single().triggerAtMs)

        fire(wakeAlarms().single())
        val player = App.getAudioService()
        assertTrue(runUntil(30_000) { player.isPlaying })
        // Firing plays in live mode, and the station playing is the one selected.
        assertTrue(player.isLiveMode)
        assertEquals(player.station!!.id, player.currentlyPlayingStation!!.id)
        // and the app comes up over the lock screen
        val wake = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single { it.category == Notification.CATEGORY_ALARM }
        // The alarm-category notification's full-screen intent must open InitialActivity.
        assertEquals(InitialActivity::class.java.name, shadowOf(wake.fullScreenIntent).savedIntent.component!!.className)

        // A reboot drops the platform's alarms; the boot broadcast sets the alarm again
        platformAlarms.scheduledAlarms.forEach { app.getSystemService(AlarmManager::class.java).cancel(it.operation) }
        assertTrue(wakeAlarms().isEmpty())
        // The boot broadcast reaches the app's receivers, and exactly one wake alarm must come
        // back, not two.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(1, wakeAlarms().size)
    }

    @Test
    fun theSleepTimerStopsPlaybackWhenItRunsOut() {
        installMp3Decoder()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val main = launch()
        val player = App.getAudioService()
        // Playback is started directly, then the alarm screen is opened over the running player.
        player.playLive()
        assertTrue(runUntil(30_000) { player.isPlaying })
        App.ctx().navigation.router.navigate(AlarmFragment::class.java)
        val sleep = main.shown<AlarmFragment>().childFragmentManager.findFragmentById(R.id.sleep_timer_toggle_container)!!.requireView()
        assertEquals("00:30", sleep.findViewById<TextView>(R.id.time).text.toString())

        // Read before the switch so the trigger can be checked as an offset: 30 minutes is 1 800
        // 000 ms, and up to 5 000 ms more is allowed for the test's own run time.
        val before = System.currentTimeMillis()
        sleep.findViewById<Switch>(R.id.on_off).performClick()
        val timer = alarmsOf("sleep").single()
        assertTrue(timer.triggerAtMs - before in 30 * 60_000L..30 * 60_000L + 5_000)

        fire(timer)
        // Firing the sleep alarm must both stop playback and turn the sleep timer setting off.
        idle()
        assertFalse(player.isPlaying)
        assertFalse(App.getSettings().isSleepTimerEnabled)
    }

    @Test
    fun withoutTheExactAlarmPermissionTheAlarmStaysOffAndTheAppAsksForIt() {
        // Without the permission, turning the alarm on must leave the switch off, schedule nothing
        // and show the rationale dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val main = launch()
        App.ctx().navigation.router.navigate(AlarmFragment::class.java)
        val alarm = main.shown<AlarmFragment>().childFragmentManager.findFragmentById(R.id.alarm_toggle_container)!!.requireView()

        alarm.findViewById<Switch>(R.id.on_off).performClick()
        idle()

        assertFalse(alarm.findViewById<Switch>(R.id.on_off).isChecked)
        assertTrue(wakeAlarms().isEmpty())
        val prompt = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.alarm_permission_rationale),
            prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun theTopicListShowsTheGroupsTopicsAndKeepsTheListenersChoice() {
        val main = launch()
        // A first start whose group offers several topics tells of them and leads to the list
        assertTrue(runUntil(20_000) { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.isShowing == true })
        val told = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(app.getString(R.string.messaging_service_topics_changed), shadowOf(told).message.toString())
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        val list = main.shown<TopicListFragment>().requireView() as RecyclerView
        // The RecyclerView is measured and laid out at 1080x1920 by hand so its rows exist as
        // children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The hidden topic is not listed; the general one comes first and can't be turned off
        assertEquals(listOf("General", "Live concerts", "Member news"), rows.map { it.findViewById<TextView>(R.id.text1).text.toString() })
        assertFalse(rows[0].findViewById<Switch>(R.id.toggle).isEnabled)
        // Every listed topic starts switched on.
        assertTrue(rows.all { it.findViewById<Switch>(R.id.toggle).isChecked })

        // Turns off the second row, Live concerts.
        rows[1].findViewById<Switch>(R.id.toggle).performClick()

        // Reads the topics back through a new database handle that is closed right after. The
        // stored names differ from the listed titles and include the hidden topic, and only
        // StationOneConcerts is turned off.
        val db = AppDatabase.build(app)
        val stored = TopicRepoImpl(db).getAll().associate { it.name to it.enabled }
        db.close()
        assertEquals(mapOf("GeneralUser" to true, "StationOneConcerts" to false, "StationOneAll" to true, "StationThreeMembers" to true), stored)
    }

    @Test
    fun withNotificationsTurnedOffTheTopicListLeadsToTheSystemSettings() {
        val main = launch()
        // Notifications are turned off after launch, so the prompt comes up when the topic list
        // opens.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        App.ctx().navigation.router.navigate(TopicListFragment::class.java)
        main.shown<TopicListFragment>()

        // The prompt is picked out of all shown dialogs by its message.
        val prompt = ShadowDialog.getShownDialogs().filterIsInstance<android.app.AlertDialog>()
            .single { shadowOf(it).message == app.getString(R.string.messaging_service_settings_dlg_description) }
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Drains the started activities until the notification-settings one, skipping any started
        // before it.
        val settings = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS }
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
    }

    /**
     * Builds a RemoteMessage with a notification title and body, the body repeated as a data
     * field, and the app's controls JSON.
     */
    private fun message(title: String, body: String, controls: String) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.notification.title", title)
        putString("gcm.notification.body", body)
        putString("body", body)
        putString("controls", controls)
    })

    @Test
    fun aPushMessagePostsANotificationWhoseTapOpensTheScreenItNames() {
        installMp3Decoder()
        // The listener has the app open on the station when the messages come
        launch()
        // The service is built by Robolectric and called directly, the way the messaging library
        // would call it when a message arrives.
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(message("Wake up", "Set your alarm", """{"selectNavigation":"Alarm"}"""))
        service.onMessageReceived(message("Tell us", "Which song woke you?", """{"selectNavigation":"MessageRecording","mediaControl":"playLive"}"""))

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // Both messages post notifications. They are compared as a set, so their order doesn't
        // matter.
        assertEquals(setOf("Wake up", "Tell us"), posted.map { it.extras.getString("android.title") }.toSet())
        // Tapping the second one opens the recording screen with its question, and the station plays
        val main = launch(shadowOf(posted.single { it.extras.getString("android.title") == "Tell us" }.contentIntent).savedIntent)
        val recording = main.shown<MessageRecordingFragment>().requireView()
        assertEquals("Which song woke you?", recording.findViewById<TextView>(R.id.question).text.toString())
        assertTrue(runUntil(30_000) { App.getAudioService().isPlaying })
    }

    @Test
    @Config(shadows = [RecordingMediaRecorder::class])
    fun aVoiceMessageIsRecordedWithThePlayerPausedAndSentUnderTheQuestionsName() {
        installMp3Decoder()
        // The recording permission is granted up front so no permission request stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = launch()
        val player = App.getAudioService()
        player.playLive()
        assertTrue(runUntil(30_000) { player.isPlaying })
        // The question travels to the screen in the fragment's arguments bundle.
        val args = MessageRecordingFragment.Arguments().apply { question = "Your favourite song?" }
        App.ctx().navigation.router.navigate(MessageRecordingFragment::class.java, args.bundle)
        val screen = main.shown<MessageRecordingFragment>().requireView()
        runUntil(2_000) { false } // the recorder's set-up check

        // The first tap starts recording, which marks the button activated and pauses the player.
        // The second tap stops recording before Send.
        screen.findViewById<View>(R.id.rec_iv).performClick()
        idle()
        assertTrue(screen.findViewById<View>(R.id.rec_iv).isActivated)
        assertFalse(player.isPlaying)
        screen.findViewById<View>(R.id.rec_iv).performClick()
        screen.findViewById<View>(R.id.send).performClick()

        // Send starts a chooser around an email intent, and the inner intent carries the question
        // as its text and the file as its stream.
        assertTrue(runUntil(10_000) { shadowOf(main).peekNextStartedActivity() != null })
        val email = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // no cloud bucket here: the recording goes to the station attached, under the question
        assertEquals("Your favourite song?", email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString())
        val attached = email.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString()
        // The file name is the question in lower case with underscores for spaces and no
        // punctuation, then eight digits and six digits, with the .m4a extension.
        assertTrue(attached, Regex("content://.+/your_favourite_song_\\d{8}_\\d{6}\\.m4a").matches(attached))
        // the recorded file itself
        assertEquals(2048L, File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_RECORDINGS), attached.substringAfterLast('/')).length())
    }

    @Test
    @Config(shadows = [RecordingMediaRecorder::class])
    fun thePulseAroundTheRecordButtonIsDrawnAndGoesOnWhenRecordingStartsAgainWithinItsCycle() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val main = launch()
        App.ctx().navigation.router.navigate(MessageRecordingFragment::class.java, MessageRecordingFragment.Arguments().bundle)
        val screen = main.shown<MessageRecordingFragment>().requireView()
        runUntil(2_000) { false } // the recorder's set-up check
        val pulse = screen.findViewById<AnimationView>(R.id.top)
        val record = screen.findViewById<View>(R.id.rec_iv)
        // the view draws the pulse itself, having no background
        assertFalse(pulse.willNotDraw())
        // record, stop and record again, all within one pulse (frames come as the clock goes on)
        ShadowChoreographer.setPaused(true)
        // After three taps (record, stop, record), each followed by idle, the button is recording
        // again.
        repeat(3) { record.performClick(); idle() }
        assertTrue(record.isActivated)
        // Fifteen steps of 100 ms move the clock on 1.5 s so frames are drawn, and the pulse must
        // still be animating after the restart.
        repeat(15) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        assertTrue(pulse.animator.isRunning)
    }

    @Test
    fun aVideoMessageFromAPushIsRecordedByTheCameraAndSentWithTheClipAttached() {
        launch()
        // The push names the recording screen and carries no media control.
        Robolectric.buildService(MessagingService::class.java).create().get()
            .onMessageReceived(message("Show us", "Your morning?", """{"selectNavigation":"MessageRecording"}"""))
        val tap = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single().contentIntent
        val main = launch(shadowOf(tap).savedIntent)
        val screen = main.shown<MessageRecordingFragment>().requireView()

        // Switches to video mode first, so the record button sends the camera capture intent.
        screen.findViewById<View>(R.id.video_record_mode_switch).performClick()
        screen.findViewById<View>(R.id.rec_iv).performClick()
        idle()
        // The camera records into the file it is given and answers OK
        val capture = generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == MediaStore.ACTION_VIDEO_CAPTURE }
        // The clip is read from the stubs folder relative to the working directory.
        val clip = File("stubs/data/stream/clip.mp4").readBytes()
        app.contentResolver.openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!)!!.use { it.write(clip) }
        // Answers the fragment's capture request with RESULT_OK.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, Intent())

        // Send does nothing until the compressed clip is ready
        var chooser: Intent? = null
        // Send is tapped on every poll until a chooser appears, and each poll drains the started
        // activities.
        assertTrue(runUntil(10_000) {
            screen.findViewById<View>(R.id.send).performClick()
            chooser = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        })
        val email = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val attached = email.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The attachment's bytes must equal the written clip exactly.
        assertTrue(clip.contentEquals(app.contentResolver.openInputStream(attached)!!.use { it.readBytes() }))
    }

    private fun openRegistration(): RegistrationActivity {
        // Opens the form directly and waits up to 30 s for its login button to be shown.
        val form = StandIns.runUntil(app, Intent(app, RegistrationActivity::class.java), 30_000) {
            resumed.lastOrNull()?.findViewById<View>(R.id.login)?.isShown == true
        }
        return form as RegistrationActivity
    }

    /**
     * Fills in the name, email and password fields, then submits with the login button.
     */
    private fun RegistrationActivity.submit(email: String, password: String) {
        findViewById<TextView>(R.id.first_name).text = "Robin"
        findViewById<TextView>(R.id.last_name).text = "Early"
        findViewById<TextView>(R.id.email).text = email
        findViewById<TextView>(R.id.password).text = password
        findViewById<View>(R.id.login).performClick()
    }

    @Test
    fun aFilledRegistrationFormRegistersTheListenerOnTheServer() {
        val form = openRegistration()
        form.submit("robin.early@example.com", "dawn42")

        // A successful registration finishes the form with RESULT_OK and saves the email as the
        // stored username.
        assertTrue(runUntil(20_000) { form.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("robin.early@example.com", App.getSettings().restoreCreds()!!.username)
        // Checks the account on the server at rbm.baseUrl with HTTP Basic credentials; a 200 means
        // the email and password were registered.
        val user = URL(System.getProperty("rbm.baseUrl") + "/v2/user.xml").openConnection() as HttpURLConnection
        user.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("robin.early@example.com:dawn42".toByteArray()))
        assertEquals(200, user.responseCode)
    }

    @Test
    fun anEmailTheServerRefusesShowsItsAnswer() {
        val form = openRegistration()
        // The server answers 400 "Login has already been taken"
        form.submit("listener@example.com", "another1")

        // Waits for an AlertDialog that is not the progress dialog, since a ProgressDialog is also
        // an AlertDialog.
        assertTrue(runUntil(20_000) { ShadowDialog.getLatestDialog().let { it is android.app.AlertDialog && it !is android.app.ProgressDialog && it.isShowing } })
        val answer = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // The answer offers a password reset and names the refused email, and the form stays open.
        assertEquals(app.getString(R.string.registration__reset_password), answer.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        assertTrue(shadowOf(answer).message.toString().contains("listener@example.com"))
        assertFalse(form.isFinishing)
    }
}

/** The device's recorder writes what it records into the file it is given. */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {
    /**
     * Runs in place of MediaRecorder.start in the tests that ask for this shadow. After the
     * shadow's own start, it writes 2048 zero bytes to the output path, the size the voice message
     * test expects.
     */
    @Implementation
    override fun start() {
        super.start()
        File(outputPath).writeBytes(ByteArray(2048))
    }
}
