package com.calravel.pma.feature.triton.entity

/**
 * The parts of a Triton live stream URL (".../pls/[qualifier~]mount[.ext]" or
 * ".../api/livestream-redirect/[qualifier~]mount[.ext]").
 */
class LiveStreamUrl {
    var baseUrl: String? = null
    /**
     * Stored without the file extension, query or fragment, which each have their own field.
     */
    var mountPoint: String? = null
    /** With its leading dot, or null. */
    var fileExtension: String? = null
    /** With its leading "?", or null. */
    var urlQuery: String? = null
    /** With its leading "#", or null. */
    var urlFragment: String? = null
}
