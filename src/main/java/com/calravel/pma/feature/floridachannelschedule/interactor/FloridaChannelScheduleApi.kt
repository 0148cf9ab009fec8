/*
 * Fetches a schedule feed over the network, parses it and maps it into ScheduleEntry values. It
 * then orders them by start time and converts each one with a caller-supplied transformer.
 */
package com.calravel.pma.feature.floridachannelschedule.interactor

import com.calravel.pma.core.network.Network
import com.calravel.pma.feature.floridachannelschedule.data.Mapper
import com.calravel.pma.feature.floridachannelschedule.data.Parser
import java.io.IOException

class FloridaChannelScheduleApi<T>(
    private val network: Network,
    private val transformer: (entries: ScheduleEntry) -> T,
) {
    private val parser = Parser()
    private val mapper = Mapper()

    /**
     * IOException comes from the network call. sortedBy is stable, so entries with equal start
     * times keep the order the mapper gave them.
     */
    @Throws(IOException::class)
    fun load(url: String): Iterable<T> =
        network.call(url)
            .let(parser::parse)
            .let(mapper::convert)
            .sortedBy { it.startDateTime }
            .map(transformer)
}
