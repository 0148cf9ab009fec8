package com.calravel.pma.core.imageloader

import com.calravel.player.PlayerTestApp
import com.calravel.pma.core.resizer.Resizer
import com.calravel.pma.core.resizer.Size
import com.calravel.stubs.rbm.RbmServer
import com.calravel.stubs.resizer.ResizerServer
import java.io.InputStream
import java.nio.ByteBuffer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = PlayerTestApp::class)
class CustomImageDownloaderTest {
    companion object {
        private lateinit var rbm: RbmServer
        private lateinit var resizer: ResizerServer

        @JvmStatic @BeforeClass fun start() {
            rbm = RbmServer.start()
            resizer = ResizerServer.start()
        }

        @JvmStatic @AfterClass fun stop() {
            rbm.stop()
            resizer.stop()
        }
    }

    private val downloader = CustomImageDownloader(RuntimeEnvironment.getApplication())
    /**
     * A getter, so the URI is built at each use, after the test has set Resizer.baseUrl; the !!
     * fails the test if no URI can be made.
     */
    private val logo get() = Resizer.createResizerUriOrNull(rbm.baseUrl() + "/images/logo.png", Size.Ratio16x9)!!

    @Test fun resizerUrisLoadTheImageAtTheirSize() {
        Resizer.baseUrl = resizer.baseUrl() + "/resizer/"
        // 300 × 16 / 9 is 533.3, so 533 × 300 is the 16:9 size.
        assertEquals(533 to 300, pngSize(downloader.getStream(logo, null)))
    }

    @Test fun withoutAResizedImageTheOriginalLoads() {
        Resizer.baseUrl = resizer.baseUrl() + "/gone/"
        assertEquals(64 to 64, pngSize(downloader.getStream(logo, null)))
    }

    /** Width and height from a PNG's IHDR chunk. */
    private fun pngSize(stream: InputStream): Pair<Int, Int> {
        // A PNG's 8-byte signature is followed by IHDR's 4-byte length and 4-byte type, so width
        // sits at byte 16 and height at byte 20. Both are big-endian, as ByteBuffer reads by
        // default, and use closes the stream.
        val header = ByteBuffer.wrap(stream.use { it.readNBytes(24) })
        return header.getInt(16) to header.getInt(20)
    }
}
