package com.calravel.rbm.data

/**
 * How a station's now-playing data is delivered (the station's display-live-stream-format).
 */
enum class NpDataFormat {
    /**
     * NONE and ICY_METADATA are neither daily nor snapshot, and neither XML nor JSON.
     */
    NONE,
    ICY_METADATA,
    NPR_COMPOSER_DATA,
    MAPPING_SNAPSHOT_XML,
    MAPPING_SNAPSHOT_JSON,
    MAPPING_DAILY_XML,
    MAPPING_DAILY_JSON;

    /** A day's list of timed items (cached, reloaded on a fixed cycle). */
    val isDaily: Boolean
        get() = this == MAPPING_DAILY_XML || this == MAPPING_DAILY_JSON

    /** Only the item playing now. */
    val isSnapshot: Boolean
        get() = this == MAPPING_SNAPSHOT_XML || this == MAPPING_SNAPSHOT_JSON || this == NPR_COMPOSER_DATA

    val isXml: Boolean
        get() = this == MAPPING_SNAPSHOT_XML || this == MAPPING_DAILY_XML

    /**
     * NPR_COMPOSER_DATA counts as JSON and as a snapshot, but never as daily.
     */
    val isJson: Boolean
        get() = this == MAPPING_SNAPSHOT_JSON || this == MAPPING_DAILY_JSON || this == NPR_COMPOSER_DATA
}
