package com.calravel.player

import android.os.Looper
import com.calravel.player.stream.icy.IcyInputStream
import com.calravel.player.stream.icy.IcyMetadata
import com.calravel.player.stream.icy.IcyReader
import com.calravel.player.util.playlist.Playlists
import com.calravel.stubs.stream.StreamServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException

/** What the live reader opens: ICY streams with their metadata blocks, and M3U/PLS playlists. */
@RunWith(RobolectricTestRunner::class)
class IcyAndPlaylistsTest {

    /**
     * Builds an ICY metadata block: a length byte counting 16-byte units, then the text padded
     * with zeros. For example, 20 bytes give (20 + 15) / 16 = 2 units, so the result is the byte 2
     * followed by 32 bytes.
     */
    private fun block(text: String): ByteArray {
        val bytes = text.toByteArray()
        val blocks = (bytes.size + 15) / 16
        return byteArrayOf(blocks.toByte()) + bytes.copyOf(blocks * 16)
    }

    @Test
    fun icyStreamGivesTheAudioAndTheMetadataApart() {
        val title = "StreamTitle='Guns N' Roses - Patience';StreamUrl='http://x/?a=1;b=2';"
        // With a metadata interval of 4, every 4 audio bytes are followed by a block. The byte 0
        // is an empty block, which must yield no metadata.
        val stream = "abcd".toByteArray() + block(title) + "efgh".toByteArray() + byteArrayOf(0) + "ij".toByteArray()
        val got = mutableListOf<IcyMetadata>()
        val icy = IcyInputStream(stream.inputStream(), 4, IcyReader { got += it })
        val audio = ByteArrayOutputStream()
        // A 3-byte buffer is smaller than the interval, so reads cross block boundaries.
        val buffer = ByteArray(3)
        while (true) {
            val n = icy.read(buffer)
            if (n == -1) break
            audio.write(buffer, 0, n)
        }
        assertEquals("abcdefghij", audio.toString())
        // The metadata reaches the listener only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle()
        // Values keep their inner apostrophes and semicolons, so parsing does not split on a bare
        // ';'.
        assertEquals(listOf(mapOf("StreamTitle" to "Guns N' Roses - Patience", "StreamUrl" to "http://x/?a=1;b=2")), got.map { it.data })

        // a block cut short by the end of the stream is an error, not audio
        val cut = IcyInputStream(("abcd".toByteArray() + block(title).copyOf(10)).inputStream(), 4, null)
        // copyOf(10) keeps the length byte but only 9 bytes of the block's text. A null reader is
        // accepted.
        assertThrows(EOFException::class.java) { cut.readBytes() }
    }

    @Test
    fun playlistsResolveToTheirStreams() {
        val server = StreamServer.start()
        try {
            val base = server.baseUrl()
            // The M3U and PLS lists both resolve to the same single mp3 stream.
            for (list in listOf("/live.m3u", "/live.pls")) {
                assertEquals(listOf("$base/live.mp3"), Playlists.getTracksFromPlaylist(base + list).tracks.map { "${it.url}" })
            }
            // a stream or an HLS list is its own track, not fetched
            assertEquals(listOf("$base/none.m3u8"), Playlists.tracks("$base/none.m3u8").blockingGet().tracks.map { "${it.url}" })
            // A playlist URL that the server does not serve fails with IOException.
            assertThrows(IOException::class.java) { Playlists.getTracksFromPlaylist("$base/none.pls") }
        } finally {
            server.stop()
        }
    }
}
