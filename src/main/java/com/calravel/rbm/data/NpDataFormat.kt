package com.calravel.rbm.data

/**
 * How a station's now-playing data is delivered (the station's display-live-stream-format).
 */
enum class NpDataFormat {
    NONE,
    ICY_METADATA,
    NPR_COMPOSER_DATA,
    MAPPING_SNAPSHOT_XML,
    MAPPING_SNAPSHOT_JSON,
    MAPPING_DAILY_XML,
    MAPPING_DAILY_JSON,
}
