/*
 * Runs SbtPlayerLocal under Robolectric against a local streaming server. The tests check live
 * playback (pause, resume, rewind and ICY titles), an on-demand clip played to its end, the
 * release of an item's ExoPlayer when the next item is prepared, and an empty playlist ending.
 * Each test gets a fresh server and player from the field initialisers. setUp installs the MP3
 * decoder and records every state change and error into the lists the assertions read. tearDown
 * stops the player before the server.
 */
package com.calravel.player

import android.net.Uri
import androidx.media3.exoplayer.ExoPlayer
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.player.live.SbtPlayerExoAudioLive
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.stream.icy.OnIcyMetadataListener
import com.calravel.stubs.stream.StreamServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The players as the app drives them ([SbtPlayerLocal]), on the stand-in Icecast server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerTestApp::class)
class StreamPlayersTest {
    /**
     * Started per test, since JUnit builds a new instance of the class for each test method.
     */
    private val server = StreamServer.start()
    private val player = SbtPlayerLocal(RuntimeEnvironment.getApplication())
    /**
     * Every reported state in order, duplicates included, so tests can count READY reports before
     * and after an action.
     */
    private val states = mutableListOf<PlaybackState>()
    private val errors = mutableListOf<SbtPlayerException>()

    @Before
    fun setUp() {
        installMp3Decoder()
        player.addPlayerListener(object : SbtPlayer.Listener {
            override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
                states += state
            }

            override fun onError(error: SbtPlayerException) {
                errors += error
            }
        })
    }

    @After
    fun tearDown() {
        player.stop()
        server.stop()
    }

    /**
     * playWhenReady is set before prepare so the player starts as soon as it reaches READY, with
     * no second call.
     */
    private fun play(path: String, type: SbtMediaSource.ContentType) {
        player.setPlayWhenReady(true)
        player.prepare(SbtMediaSources.of(SbtMediaItem(Uri.parse(server.baseUrl() + path), type)))
    }

    @Test
    fun liveStreamPlaysPausesResumesRewindsAndTellsTitles() {
        val titles = mutableListOf<String>()
        // Keeps a title only when it differs from the last one kept, so a title the stream repeats
        // adds no entry.
        player.setIcyMetaDataListener(OnIcyMetadataListener { m -> m.data["StreamTitle"]?.let { if (titles.lastOrNull() != it) titles += it } })
        play("/live.m3u", SbtMediaSource.ContentType.ITEM_LIVE)

        assertTrue("playing", runUntil(15_000) { player.isPlaying })
        assertTrue(player.player is SbtPlayerExoAudioLive)
        // the position is the buffered time less the distance to the live edge, and grows as data comes in
        assertTrue("position known", runUntil(20_000) { player.position > 0 })
        val first = player.position
        assertTrue("position advances", runUntil(8_000) { player.position > first })

        player.setPlayWhenReady(false)
        // The condition never holds, so this just lets 200 ms of looper time pass before the
        // paused position is read.
        runUntil(200) { false }
        val paused = player.position
        val toLiveAtPause = player.timeToLive
        assertTrue(player.isPaused)
        // the reader keeps filling the buffer: the live edge moves away while the position stays
        assertTrue("buffer kept", runUntil(8_000) { player.timeToLive >= toLiveAtPause + 1_000 })
        assertEquals(paused, player.position)

        // resuming (and rewinding) starts a new ExoPlayer on the buffer, which reports READY again
        var readies = states.count { it == PlaybackState.READY }
        player.setPlayWhenReady(true)
        // Right after the resume call the position is still the paused one, before the new player
        // has played anything.
        assertEquals(paused, player.position)
        assertTrue("resumed", runUntil(10_000) { states.count { it == PlaybackState.READY } > readies && player.isPlaying })

        val beforeRewind = player.position
        readies = states.count { it == PlaybackState.READY }
        // Rewinds 3 s. The check below lets the position land up to 2 s after the target, so from
        // 20 000 ms it may be anywhere in 17 000..19 000.
        player.seekTo(beforeRewind - 3_000)
        assertTrue(player.position in beforeRewind - 3_000..beforeRewind - 1_000)
        assertTrue("plays after rewind", runUntil(10_000) { states.count { it == PlaybackState.READY } > readies && player.isPlaying })

        assertTrue("titles", runUntil(5_000) { titles.size >= 2 })
        assertEquals(listOf("The Loopbacks - Free Port Reel", "Jane Tester - Ballad of the Stand In"), titles.take(2))
        // The whole run, including the pause, resume and rewind, must report no error at all.
        assertEquals(emptyList<SbtPlayerException>(), errors)
    }

    @Test
    fun onDemandClipPlaysToTheEnd() {
        play("/clip.mp3", SbtMediaSource.ContentType.ITEM_ON_DEMAND)
        assertTrue("playing", runUntil(10_000) { player.isPlaying })
        assertTrue(player.duration > 0)
        assertTrue("ended", runUntil(20_000) { player.playbackState == PlaybackState.ENDED })
        assertTrue(states.containsAll(listOf(PlaybackState.PREPARING, PlaybackState.READY, PlaybackState.ENDED)))
        assertEquals(emptyList<SbtPlayerException>(), errors)
    }

    @Test
    fun theNextItemReleasesThePlayerOfTheLastOne() {
        val built = mutableListOf<ExoPlayer>()
        val factory = SbtPlayer.GlobalConfig.internalOnDemandExoPlayerFactory
        // Wraps the global factory to keep every ExoPlayer it builds. The finally block puts the
        // old factory back because GlobalConfig is shared by all tests.
        SbtPlayer.GlobalConfig.internalOnDemandExoPlayerFactory = { factory(it).also(built::add) }
        try {
            play("/clip.mp3", SbtMediaSource.ContentType.ITEM_ON_DEMAND)
            assertTrue("playing", runUntil(10_000) { player.isPlaying })
            play("/clip.mp3", SbtMediaSource.ContentType.ITEM_ON_DEMAND)
            assertTrue("playing again", runUntil(10_000) { player.isPlaying })
            // Two players were built, in order: the first is released once the second item was
            // prepared, and the second is still in use.
            assertEquals(listOf(true, false), built.map { it.isReleased })
        } finally {
            SbtPlayer.GlobalConfig.internalOnDemandExoPlayerFactory = factory
        }
    }

    @Test
    fun emptyPlaylistEnds() {
        player.prepare(SbtMediaSources.of(emptyList()))
        // An empty playlist has nothing to play, so the last reported state must become ENDED
        // within 2 s.
        assertTrue("ended", runUntil(2_000) { states.lastOrNull() == PlaybackState.ENDED })
    }
}
