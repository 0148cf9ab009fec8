package com.calravel

import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.stubs.allegsw.AllegswLoginServer
import com.calravel.stubs.amperwave.AmperwaveServer
import com.calravel.stubs.artwork.ArtworkServer
import com.calravel.stubs.facebook.GraphServer
import com.calravel.stubs.florida.FloridaScheduleServer
import com.calravel.stubs.nowplaying.NowPlayingServer
import com.calravel.stubs.pbs.PbsServer
import com.calravel.stubs.rbm.RbmServer
import com.calravel.stubs.resizer.ResizerServer
import com.calravel.stubs.stream.StreamServer
import com.calravel.stubs.triton.TritonServer
import com.calravel.stubs.vimeo.VimeoServer
import com.calravel.stubs.youtube.YoutubeServer
import java.io.File
import java.time.Duration
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * The start command (README): does the host's part of starting the app. It starts the stand-in
 * servers, points the app's settings at them, boots Robolectric with the app's manifest and
 * resources (so `App` is the application), fires the launcher intent, creates each activity the app
 * starts, lets the main looper run until `MainActivity` is resumed, prints the resumed activity and
 * the station shown, and writes a PNG screenshot to `target/start.png`.
 */
fun main() {
    // Going through `JUnitCore` lets `RobolectricTestRunner` build the sandbox with the app's
    // manifest and resources, which a plain `main` could not do.
    val result = JUnitCore.runClasses(StartTest::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/**
 * NATIVE graphics mode makes drawing onto the `Canvas` produce real pixels, so the screenshot
 * shows the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = App::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() { StandIns.start() }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val resumed = mutableListOf<Activity>()
        // Registered before the launch so that the first resume is recorded too.
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed += activity }
        })
        val activity = StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 60_000) {
            // A first start asks to register (the brand's registration form): the listener skips it
            resumed.lastOrNull()?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            // Checked on every turn. The skip click above runs first, so a registration form shown
            // on this turn is dismissed before the check.
            resumed.lastOrNull()?.javaClass?.simpleName == "MainActivity"
        }
        println("Resumed: ${activity.javaClass.name}")
        println("Station shown: ${App.getSettings().stationName}")
        val png = File("target/start.png")
        // Written before the assertions, so a screenshot exists even when the wrong screen was
        // resumed.
        screenshot(activity, png)
        println("Screenshot: ${png.absolutePath}")
        assertEquals("com.calravel.pma.feature.main.view.MainActivity", activity.javaClass.name)
        // the brand station's group came from the RBM stand-in
        assertEquals("Station One", App.getSettings().stationName)
    }

    private fun screenshot(activity: Activity, file: File) {
        val root: View = activity.window.decorView
        // A fixed 1080x1920 layout. The bitmap holds 1080 × 1920 × 4 = 8,294,400 bytes in
        // ARGB_8888.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates `target/` when it is missing. The parent is never null because the path names a
        // directory.
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The stand-in servers and the settings that point the app at them; the host's launching loop. */
object StandIns {
    /**
     * Assigned only inside `started`; reading these before `start()` throws.
     */
    lateinit var stream: StreamServer
    lateinit var pbs: PbsServer

    /**
     * `lazy` makes the servers start once per JVM. Every test class that calls `start()` shares
     * them.
     */
    private val started by lazy {
        val rbm = RbmServer.start()
        // The stream server starts first because RBM, Amperwave, Triton, Vimeo and PBS are all
        // given its base URL.
        stream = StreamServer.start()
        val nowPlaying = NowPlayingServer.start()
        rbm.setMediaBaseUrl(stream.baseUrl())
        rbm.setNowPlayingBaseUrl(nowPlaying.baseUrl())
        rbm.setFloridaBaseUrl(FloridaScheduleServer.start().baseUrl())
        // These system properties must be set before `App` is loaded, because its static block
        // reads them.
        System.setProperty("rbm.baseUrl", rbm.baseUrl())
        System.setProperty("resizer.baseUrl", ResizerServer.start().baseUrl() + "/resizer/")
        System.setProperty("artwork.baseUrl", ArtworkServer.start().baseUrl())
        System.setProperty("youtube.baseUrl", YoutubeServer.start().baseUrl())
        System.setProperty("facebook.graphUrl", GraphServer.start().baseUrl())
        System.setProperty("amperwave.baseUrl", AmperwaveServer.start(stream.baseUrl()).baseUrl())
        System.setProperty("triton.baseUrl", TritonServer.start(stream.baseUrl()).baseUrl())
        System.setProperty("vimeo.playerUrl", VimeoServer.start(stream.baseUrl()).baseUrl())
        pbs = PbsServer.start().apply { setMediaBaseUrl(stream.baseUrl()); useForApp() }
        AllegswLoginServer.start().useForApp()
        // The lazy value, which `start()` returns, is the RBM server.
        rbm
    }

    /**
     * Starts the stand-in servers once for the whole run and sets the settings to point at them;
     * called before `App` is loaded, since its static block reads the settings.
     */
    fun start(): RbmServer = started

    /**
     * Launches [intent] as Android would, then creates every activity the app starts in turn, running
     * the main looper (and real time, for the network) until [done] or [timeoutMs]; returns the
     * activity started last.
     */
    fun runUntil(app: Application, intent: android.content.Intent, timeoutMs: Long, done: () -> Boolean): Activity {
        // The device is locked, as a phone is when the app starts (the launcher asks to dismiss the keyguard)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // and has a WebView provider
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview" })
        // Each entry pairs an activity with the intent that started it. `receiveResult` needs that
        // intent to match the request.
        val stack = ArrayDeque(listOf(launch(intent) to intent))
        val end = System.currentTimeMillis() + timeoutMs
        // `done` is checked before each turn. On timeout this returns whatever is on top, without
        // throwing.
        while (!done() && System.currentTimeMillis() < end) {
            // the looper's clock goes on with the time waited (the splash stays up for its minimum)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val (top, started) = stack.last()
            // Each turn takes at most one started intent, so a burst of starts spreads over
            // several turns.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                // an intent for another app (a permission request, a system screen) is the system's to answer
                if (next.component?.packageName == app.packageName) stack.addLast(launch(next) to next)
            } else if (top.isFinishing && stack.size > 1) {
                // A finished activity hands its result to the one that started it for a result
                stack.removeLast()
                // Failures are ignored, for example when the activity below did not start this one
                // for a result.
                runCatching { shadowOf(stack.last().first).receiveResult(started, shadowOf(top).resultCode, shadowOf(top).resultIntent) }
            } else {
                Thread.sleep(50)
            }
        }
        return stack.last().first
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity {
        // Needs an explicit component; an intent without one fails here. Only intents for this
        // package reach this point from the loop.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // `setup()` takes the activity through create, start, post-create and resume, and makes it
        // visible.
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
