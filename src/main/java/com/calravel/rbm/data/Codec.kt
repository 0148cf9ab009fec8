package com.calravel.rbm.data

/**
 * The media type of a stream or program. [toString] gives the token the server uses for it, both
 * in its XML and in the accepts_media_types query parameter.
 */
enum class Codec(private val token: String) {
    MP3("MP3"),
    AAC("AAC"),
    HLS("HLS"),

    /** A program that may not be streamed. */
    BLOCKED("BLOCKED");

    /**
     * Used by joinToString for query parameters, so the token must match the server's spelling
     * even if the constant is renamed.
     */
    override fun toString(): String = token
}
