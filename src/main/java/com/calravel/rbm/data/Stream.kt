/*
 * Holds one stream's settings, which Simple XML reads from an element whose unknown children are
 * ignored. Every element is optional, so a missing one keeps its field default. The codec and
 * audio-engine text go through converters to become enum values.
 */
package com.calravel.rbm.data

import com.calravel.rbm.impl.CodecConverter
import java.io.Serializable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root
import org.simpleframework.xml.convert.Convert

@Root(strict = false)
class Stream : Serializable {
    @field:Element(name = "id", required = false) var id: Int? = null
    @field:Element(name = "bitrate", required = false) var bitrate: Int? = null
    @field:Element(name = "url", required = false) var url: String? = null
    @field:Element(name = "default-stream", required = false) var isDefaultStream = false
    @field:Element(name = "codec", required = false) @field:Convert(CodecConverter::class) var codec: Codec? = null
    @field:Element(name = "audio-engine", required = false) @field:Convert(AudioEngineConverter::class) var audioEngine: AudioEngine? = null

    enum class AudioEngine {
        Direct,
        LocalBuffer,
        SGRewind
    }

    /**
     * A null audioEngine gives false.
     */
    val isAudioEngineSgRewind: Boolean get() = audioEngine == AudioEngine.SGRewind

    companion object {
        /**
         * A fixed serialVersionUID keeps Java deserialization working across builds that leave
         * this class's fields unchanged.
         */
        private const val serialVersionUID = 2577941928307986321L
    }
}
