package com.calravel.pra.metrics

import com.calravel.rbm.data.Station

object MetricsHelper {

    /**
     * Extra (of a screen's intent or fragment arguments) naming the screen for analytics in place
     * of its own name.
     */
    const val EXTRA_OVERRIDE_SCREEN_NAME = "com.calravel.metrics.OVERRIDE_SCREEN_NAME"

    /**
     * The station name under which search results show up in analytics.
     */
    private const val SEARCH_STATION_NAME = "Search"

    /**
     * The analytics name of a screen opened from the navigation menu, e.g. "Donate View".
     */
    @JvmStatic
    fun navigationViewScreenName(title: String): String = "$title View"

    /**
     * The station that search results are reported under, since they belong to no single station.
     */
    @JvmStatic
    fun createFakeSearchStation(): Station = Station().apply {
        // Id 0 belongs to no real station, which keeps these events apart from real stations. Each
        // call builds a new Station.
        id = 0
        name = SEARCH_STATION_NAME
    }
}
