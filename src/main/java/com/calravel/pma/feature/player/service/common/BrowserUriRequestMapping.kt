/*
 * Describes the media-browser URI tree as annotated methods that UriDispatcher turns into routes.
 * Browse paths return lists of items. Leaf paths return a Runnable that starts playback. Each "#"
 * segment lines up, in order, with an Int parameter.
 */
package com.calravel.pma.feature.player.service.common

import com.calravel.pma.feature.player.service.dispatcher.MediaUri

interface BrowserUriRequestMapping<T> {

    @MediaUri(PATH_ROOT)
    fun root(): List<T>

    @MediaUri("/empty")
    fun empty(): List<T>

    @MediaUri(PATH_LIVE)
    fun live(): List<T>

    @MediaUri("$PATH_LIVE/#")
    fun playStation(stationId: Int): Runnable

    @MediaUri(PATH_ONDEMAND)
    fun ondemand(): List<T>

    @MediaUri("$PATH_ONDEMAND/#")
    fun programs(stationId: Int): List<T>

    @MediaUri("$PATH_ONDEMAND/#/#")
    fun program(stationId: Int, programId: Int): List<T>

    @MediaUri("$PATH_ONDEMAND/#/#/#")
    fun playSegment(stationId: Int, programId: Int, segmentId: Int): Runnable

    /**
     * The search text comes from the "q" query parameter of the search URI, not from a path
     * segment.
     */
    @MediaUri(PATH_SEARCH)
    fun playForSearch(@MediaUri.Query(PARAM_SEARCH_QUERY) q: String): Runnable

    companion object {
        const val BASE_URI = "pma://media.service/browser"
        const val PATH_ROOT = "/root"
        const val PATH_LIVE = "/root/live"
        const val PATH_ONDEMAND = "/root/ondemand"
        const val PATH_SEARCH = "/search"
        const val PARAM_SEARCH_QUERY = "q"
        const val URI_ROOT = "$BASE_URI$PATH_ROOT"
        const val URI_SEARCH = "$BASE_URI$PATH_SEARCH"
    }
}
