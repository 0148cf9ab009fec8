package com.calravel.pma.feature.player

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.calravel.App
import com.calravel.R
import com.calravel.StandIns
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks
import com.calravel.player.installMp3Decoder
import com.calravel.player.runUntil
import com.calravel.pma.feature.main.MainScreenTesting
import com.calravel.pma.feature.main.view.live.PmaPlayerJsInterface
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.main.view.NestedStationPickerController
import com.calravel.pma.feature.nowplaying.view.NowPlayingLargeView
import com.calravel.pma.feature.nowplaying.view.schedule.Table
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.pma.feature.player.data.TimelineScanner
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import com.calravel.pma.feature.player.service.media1.ForegroundService
import com.calravel.pma.feature.player.view.PlayerControlFragment
import com.calravel.rbm.data.Underwriting
import dagger.hilt.android.EntryPointAccessors
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Live playback through the app's own player, its controls, its media session and notification. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class, shadows = [MetadataPassingMediaSession::class, MetadataPassingMediaController::class, SearchPassingTransportControls::class])
class PlayerJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            StandIns.start()
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the app as the launcher does, up to the main screen (the listener skips registering). */
    private fun startApp(): Activity {
        installMp3Decoder()
        var resumed: Activity? = null
        app.registerActivityLifecycleCallbacks(object : DefaultActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { resumed = activity }
        })
        return StandIns.runUntil(app, app.packageManager.getLaunchIntentForPackage(app.packageName)!!, 60_000) {
            resumed?.findViewById<View>(R.id.skip)?.takeIf { it.isShown }?.performClick()
            resumed?.javaClass?.simpleName == "MainActivity" && App.ctx().model().getStation(1002) != null
        }
    }

    /** The foreground service the player starts, created as Android would; it posts the notification. */
    private fun foregroundService(): ForegroundService {
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == ForegroundService::class.java.name }
        return Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun playLivePauseResumeJumpBackAndForwardInTheBuffer() {
        val main = startApp()
        val player = App.ctx().player()
        val controller = App.ctx().mediaSessionHelper.session.controller
        val expanded = main.findViewById<View>(R.id.expanded)
        fun click(id: Int) = assertTrue(expanded.findViewById<View>(id).run { isShown && performClick() })
        // the mini-player's expand opens the panel with the player's buttons
        assertTrue(runUntil(10_000) { main.findViewById<View>(R.id.expand).isShown })
        main.findViewById<View>(R.id.expand).performClick()
        fun state() = controller.playbackState?.state

        // the player's play button starts the selected station's live stream (after its pre-roll)
        click(R.id.play_pause)
        val local = player.underlyingLocalPlayer!!
        assertTrue("live stream playing", runUntil(40_000) {
            player.isPlaying && local.currentItemIndex == local.mediaSource!!.size - 1
        })
        assertEquals(player.stream!!.url, local.mediaSource!!.getItem(local.currentItemIndex).originalUri.toString())
        assertTrue(runUntil(2_000) { state() == PlaybackStateCompat.STATE_PLAYING })
        val service = foregroundService()
        fun notification(): Notification = shadowOf(service).lastForegroundNotification
        assertTrue(runUntil(2_000) { notification().actions.any { it.title == app.getString(R.string.cast_pause) } })
        // a live stream has no duration
        assertEquals(-1L, controller.metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        // live without HLS: the session offers rewind and fast forward, and so does the notification
        assertTrue(controller.playbackState.actions and PlaybackStateCompat.ACTION_REWIND != 0L)
        assertEquals(3, notification().actions.size)

        // pause: the session and the notification follow (also after a garbage collection, as the
        // system may run one at any time), the buffer keeps filling
        assertTrue("buffer", runUntil(15_000) { player.position >= 4_000 })
        System.gc()
        click(R.id.play_pause)
        assertTrue(runUntil(2_000) { state() == PlaybackStateCompat.STATE_PAUSED })
        assertTrue(player.isPaused)
        assertTrue(runUntil(2_000) { notification().actions.any { it.title == app.getString(R.string.cast_play) } })
        val pausedAt = player.position
        assertTrue("live edge moves on", runUntil(8_000) { player.getTimeToLive() >= 2_000 })
        assertEquals(pausedAt, player.position)

        // resume: playing again from where it paused, behind live
        click(R.id.play_pause)
        assertTrue("resumed", runUntil(10_000) { player.isPlaying && state() == PlaybackStateCompat.STATE_PLAYING })
        assertTrue(runUntil(2_000) { notification().actions.any { it.title == app.getString(R.string.cast_pause) } })
        assertTrue("behind live after the pause", player.getTimeToLive() >= 1_500)

        // back 10 s (as far as the buffer goes), then forward 30 s: at the live edge again
        val before = player.getTimeToLive()
        click(R.id.prev)
        assertTrue("jumped back", runUntil(10_000) { player.isPlaying && player.getTimeToLive() >= before + 2_000 })
        click(R.id.next)
        assertTrue("back at live", runUntil(10_000) { player.isPlaying && player.getTimeToLive() < 1_000 })

        // stop: the player is idle, which the session and the notification show as paused
        click(R.id.stop)
        assertTrue(runUntil(5_000) { !player.isStarted && state() == PlaybackStateCompat.STATE_PAUSED })
        assertTrue(runUntil(2_000) { notification().actions.any { it.title == app.getString(R.string.cast_play) } })
    }

    @Test
    fun miniPlayerPlaysTheStationShownPausesAndExpandsToTheDaysSchedule() {
        val main = startApp()
        val player = App.ctx().player()
        val mini = main.findViewById<View>(R.id.collapsed)
        val playPause = mini.findViewById<View>(R.id.play_pause)
        assertTrue("mini-player", runUntil(10_000) { playPause.isShown })
        assertTrue(playPause.performClick())
        assertTrue("playing", runUntil(40_000) { player.isPlaying && player.currentlyPlayingStation == App.ctx().model().liveSelectedStation })
        assertTrue(playPause.performClick())
        assertTrue("paused", runUntil(5_000) { player.isPaused })
        // expand: the panel, with the program on now and the day's schedule table
        assertTrue(mini.findViewById<View>(R.id.expand).performClick())
        val table = main.findViewById<View>(R.id.expanded).findViewById<Table>(R.id.scheduleView)
        assertTrue("schedule table", runUntil(5_000) { table.isShown && table.adapter != null })
        // out of sight, the paused player's panel stops following its timeline, and back in sight it follows again
        val timeline = (PlayerImpl::class.java.getDeclaredField("mTimelineScanner").apply { isAccessible = true }.get(player) as TimelineScanner).listeners
        fun panelFollows() = timeline.any { it.javaClass.name.startsWith(PlayerControlViewModel::class.java.name) }
        val panel = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PlayerControlFragment>().single()
        fun panelUpTo(state: Lifecycle.State) = main.supportFragmentManager.beginTransaction().setMaxLifecycle(panel, state).commitNow()
        assertTrue(panelFollows())
        panelUpTo(Lifecycle.State.CREATED)
        assertFalse(panelFollows())
        panelUpTo(Lifecycle.State.RESUMED)
        assertTrue(panelFollows())
    }

    @Test
    fun stationThreeHlsPlaysAndSgRewindGoesToTheProgramsStartAndBackToLive() {
        val main = startApp()
        val player = App.ctx().player()
        // the listener picks Station Three (as the live tab's station picker does) and plays it from the mini-player
        EntryPointAccessors.fromApplication(app, NestedStationPickerController.InjectionEntryPoint::class.java)
            .injectChannelSelectionState().setSelectedChannelId(1003)
        assertTrue(runUntil(10_000) { player.station?.id == 1003 })
        assertTrue(main.findViewById<View>(R.id.collapsed).findViewById<View>(R.id.play_pause).performClick())
        fun playing() = player.underlyingLocalPlayer!!.let { it.mediaSource!!.getItem(it.currentItemIndex).originalUri.toString() }
        fun shift() = Regex("/playlist_dvr_timeshift-(\\d+)-20\\.m3u8$").find(playing())!!.groupValues[1].toLong()
        assertTrue("HLS playing", runUntil(40_000) { player.isPlaying })
        assertEquals(player.stream!!.url, playing())
        assertTrue(playing(), playing().endsWith("/sgrewind/playlist.m3u8"))

        // previous program: the start of the program on now (one an hour)
        main.findViewById<View>(R.id.expand).performClick()
        val zone = ZoneId.of(player.station!!.timeZone)
        val prev = main.findViewById<View>(R.id.prevBtn)
        assertTrue(prev.isShown)
        // (until the day's schedule is loaded, the button only says so)
        assertTrue("rewound", runUntil(10_000) { prev.performClick(); "timeshift" in playing() })
        val now = java.time.LocalDateTime.now(zone)
        val start = now.minusSeconds(5).truncatedTo(java.time.temporal.ChronoUnit.HOURS)
        assertEquals(java.time.Duration.between(start, now).seconds.toDouble(), shift().toDouble(), 2.0)
        assertTrue("rewound playing", runUntil(20_000) { player.isPlaying })

        // next program: it starts later than now, so back to live
        assertTrue(main.findViewById<View>(R.id.nextBtn).run { isShown && performClick() })
        assertTrue(playing(), shift() <= 10)
        assertTrue("live again", runUntil(20_000) { player.isPlaying })
    }

    @Test
    fun playFromSearchPlaysTheSegmentFound() {
        startApp()
        val player = App.ctx().player()
        App.ctx().mediaSessionHelper.session.controller.transportControls.playFromSearch("Kitchen fiddle session", Bundle())
        assertTrue("segment playing", runUntil(30_000) { player.isOnDemandMode && player.segment?.title == "Kitchen fiddle session" && player.isPlaying })
    }

    @Test
    @Config(qualifiers = "w411dp-h2400dp")
    fun anHtmlLayoutsPagePlaysASegmentItDescribes() {
        val main = startApp()
        val player = App.ctx().player()
        MainScreenTesting.pickStation(main, "Station Two")
        fun page() = MainScreenTesting.views(main.window.decorView).filterIsInstance<WebView>()
            .firstOrNull { shadowOf(it).lastLoadedUrl?.endsWith("/feeds/live-block.html") == true }
        assertTrue("html layout", runUntil(20_000) { page() != null })
        val js = shadowOf(page()).getJavascriptInterface(PmaPlayerJsInterface.INTERFACE_NAME) as PmaPlayerJsInterface
        // the page's object also holds a field the app does not read
        js.play("""{"title":"Kitchen fiddle session","mediaUrl":"${MainScreenTesting.rbm}/audio/3005.mp3","duration":3550}""")
        assertTrue("segment playing", runUntil(30_000) { player.isOnDemandMode && player.segment?.title == "Kitchen fiddle session" && player.isPlaying })
    }

    @Test
    fun nowPlayingScheduledSongArtworkAndTheDaysSchedule() {
        val main = startApp()
        val player = App.ctx().player()
        val controller = App.ctx().mediaSessionHelper.session.controller
        fun title() = controller.metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE)

        // a station with a daily song feed: the song on now, its cover from the artwork search
        val scheduled = App.ctx().model().getStation(1001)!!
        player.playLive(scheduled)
        assertTrue("scheduled song", runUntil(40_000) { PlaylistDatasource.getMostRecentSong(1001)?.thumbnailUrl?.isNotEmpty() == true })
        val song = PlaylistDatasource.getMostRecentSong(1001)!!
        val playlist = Files.readAllLines(Path.of("stubs/data/nowplaying/playlist.txt")).filter { !it.startsWith("#") && it.isNotBlank() }
        assertTrue(song.toString(), playlist.any { it.split('|').let { f -> f[1] == song.artistName && f[2] == song.trackName } })
        assertTrue(song.thumbnailUrl, song.thumbnailUrl.startsWith(System.getProperty("artwork.baseUrl") + "/art/"))
        assertTrue("notification", runUntil(10_000) {
            title() == song.trackName && controller.metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI) == song.thumbnailUrl
        })

        // the day's programs in the schedule table of the now-playing view
        val view = NowPlayingLargeView(main)
        main.findViewById<android.view.ViewGroup>(android.R.id.content).addView(view)
        view.onLive()
        val table = view.findViewById<Table>(R.id.scheduleView)
        val adapter = table.adapter!!
        val day = LocalDate.now(ZoneId.of(scheduled.timeZone)).format(DateTimeFormatter.BASIC_ISO_DATE)
        val answer = URI("${System.getProperty("rbm.baseUrl")}/v2/stations/1001/schedules.xml?date=$day").toURL().readText()
        val programs = Regex("<program>.*?<title>([^<]*)</title>", RegexOption.DOT_MATCHES_ALL).findAll(answer).map { it.groupValues[1] }.toList()
        assertTrue(answer, programs.isNotEmpty())
        // the table spans five days, today in the middle, a cell for each quarter of an hour
        val zone = ZoneId.of(scheduled.timeZone)
        fun px(day: LocalDate) = java.time.Duration.between(day.atStartOfDay(zone), day.plusDays(1).atStartOfDay(zone)).toMinutes().toInt() / 15 * Table.CELL_WIDTH_PX
        val today = LocalDate.now(zone)
        val start = px(today.minusDays(2)) + px(today.minusDays(1))
        val end = start + px(today) - 1
        // each request of a day not loaded yet restarts the adapter's 300 ms debounce: ask once a second
        var asked = 0L
        assertTrue("schedule cells", runUntil(15_000) {
            System.currentTimeMillis() - asked >= 1_000 && adapter.getCells(start, end).also { asked = System.currentTimeMillis() }.none { it.text.endsWith("...") }
        })
        assertEquals(programs, adapter.getCells(start, end).map { it.text })
    }

    @Test
    fun amperwavePrerollPlaysThenTheStreamWithItsIcyTitles() {
        startApp()
        val player = App.ctx().player()
        var prerolls = 0
        player.addCallback(object : Player.Callback {
            override fun onPrerollStarted() { prerolls++ }
        })
        player.playLive(App.ctx().model().getStation(1002)!!)
        val local = player.underlyingLocalPlayer!!
        assertTrue("prepared", runUntil(20_000) { local.mediaSource?.size == 2 })
        // the ad of the VAST answer for the underwriting's stream ad id: its lowest-bitrate AAC file
        val ad = local.mediaSource!!.getItem(0)
        assertEquals(StandIns.stream.baseUrl() + "/clip.mp3", ad.originalUri.toString())
        val underwriting = ad.metadata["feature.underwriting.METADATA_KEY_UNDERWRITING"] as Underwriting
        assertEquals("Amperwave AdId: AW-5501", underwriting.underwritingId)
        assertEquals(15, underwriting.displayDuration)
        // the ad plays, then the stream
        assertTrue("then the stream", runUntil(40_000) { local.currentItemIndex == 1 && player.isPlaying })
        assertTrue(prerolls > 0)
        assertEquals(player.stream!!.url, local.mediaSource!!.getItem(1).originalUri.toString())

        // an ICY station: the stream's title (Artist - Title) becomes the song the notification shows
        val controller = App.ctx().mediaSessionHelper.session.controller
        val titles = Files.readAllLines(Path.of("stubs/data/stream/titles.txt")).filter { it.isNotBlank() }
        assertTrue("ICY song", runUntil(20_000) { PlaylistDatasource.getMostRecentSong(1002) != null })
        val icySong = PlaylistDatasource.getMostRecentSong(1002)!!
        assertTrue(icySong.toString(), "${icySong.artistName} - ${icySong.trackName}" in titles)
        assertTrue(runUntil(5_000) {
            controller.metadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) == PlaylistDatasource.getMostRecentSong(1002)!!.trackName
        })
    }

    @Test
    fun liveHlsCannotSeekAndTheSessionOffersNoSeeking() {
        startApp()
        val player = App.ctx().player()
        fun actions() = com.calravel.pma.feature.player.service.media1.PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_PLAYING, 0).build().actions
        val seek = PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD
        // an MP3 live stream is played through the timeshift buffer: it can seek
        player.setLiveDataAndSwitch(App.ctx().model().getStation(1001)!!)
        assertFalse(CanSeekCurrentLiveContentUseCase.isPlayingHls(player))
        assertEquals(seek, actions() and seek)
        // Station Three's default stream is HLS: played as it comes, no seeking
        val hls = App.ctx().model().getStation(1003)!!
        player.setLiveDataAndSwitch(hls)
        assertTrue(player.stream!!.url!!, player.stream!!.url!!.endsWith(".m3u8"))
        assertTrue(CanSeekCurrentLiveContentUseCase.isPlayingHls(player))
        assertEquals(0L, actions() and seek)
    }
}
