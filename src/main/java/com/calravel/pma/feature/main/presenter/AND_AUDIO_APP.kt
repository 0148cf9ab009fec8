package com.calravel.pma.feature.main.presenter

/**
 * App-wide timing settings of the live tab.
 */
@Suppress("ClassName")
object AND_AUDIO_APP {
    /**
     * How often a station whose layouts hold a news river reloads its feeds, in minutes.
     */
    const val NEWS_RIVER_UPDATE_MINUTES = 5
}
