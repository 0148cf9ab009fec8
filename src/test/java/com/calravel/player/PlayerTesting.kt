package com.calravel.player

import android.media.MediaFormat
import android.os.Looper
import com.calravel.commons.android.app.BaseApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.time.Duration

/** The application the player tests run in: the players reach their context through [BaseApp.getInstance]. */
class PlayerTestApp : BaseApp()

/**
 * Robolectric has no codecs: an MP3 "decoder" stands for the device's. For each MP3 frame it gives
 * the frame's length of 16-bit silence (1152 samples for MPEG-1, 576 for MPEG-2/2.5; mono or stereo,
 * from the frame header), so the audio plays at its real pace.
 */
fun installMp3Decoder() {
    /**
     * The codec list entry and the shadow decoder must use the same name, or the player finds no
     * decoder for audio/mpeg.
     */
    val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, "audio/mpeg") }
    ShadowMediaCodecList.addCodec(
        MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder").setIsEncoder(false)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(false).setMediaFormat(format).build())
            .build()
    )
    ShadowMediaCodec.addDecoder("test.mp3.decoder", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output ->
        if (input.remaining() < 4) return@CodecConfig // the end of the stream
        val header = ByteArray(4).also { input.get(it) }
        // Bits 4-3 of the second header byte are the MPEG version, and 3 means MPEG-1.
        val samples = if ((header[1].toInt() shr 3) and 3 == 3) 1152 else 576
        // Bits 7-6 of the fourth header byte are the channel mode, and 3 means mono.
        val channels = if ((header[3].toInt() shr 6) and 3 == 3) 1 else 2
        // Two bytes per 16-bit sample: an MPEG-1 stereo frame gives 1152 × 2 × 2 = 4608 bytes of
        // silence.
        output.put(ByteArray(samples * channels * 2))
        // The whole input buffer is taken as one frame, whatever follows the header.
        input.position(input.limit())
    })
}

/**
 * Lets the main looper (and with it Robolectric's clock) and the real threads (network, ExoPlayer)
 * run side by side, at the pace of real time, until [done] or [timeoutMs]; gives [done]'s last answer.
 */
fun runUntil(timeoutMs: Long, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    var last = System.currentTimeMillis()
    while (!done()) {
        // This is checked only after done() has answered false, so a condition met at the deadline
        // still counts.
        if (last > end) return false
        Thread.sleep(5)
        val now = System.currentTimeMillis()
        // The Robolectric clock is moved by the real time that passed, so looper-timed work keeps
        // pace with the real threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
        last = now
    }
    return true
}
