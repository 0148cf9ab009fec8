/*
 * Tracks now-playing requests per station and starts or stops each station's event producer to
 * match. start hands out a fresh request id, and stop releases one. The producer is stopped only
 * when its station has no ids left, so several callers share one producer. Producers are held in
 * an AutoMap that is given createEventProducer, which picks the producer kind from the station's
 * live stream format.
 */
package com.calravel.pma.feature.nowplaying.data

import com.calravel.common.collect.AutoMap
import com.calravel.pma.feature.nowplaying.data.producers.NpEventProducer
import com.calravel.pma.feature.nowplaying.data.producers.icy.IcyMetaDataEventProducer
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.ScheduledEventProducer
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.NpDataFormat.ICY_METADATA
import com.calravel.rbm.data.NpDataFormat.MAPPING_DAILY_JSON
import com.calravel.rbm.data.NpDataFormat.MAPPING_DAILY_XML
import com.calravel.rbm.data.NpDataFormat.MAPPING_SNAPSHOT_JSON
import com.calravel.rbm.data.NpDataFormat.MAPPING_SNAPSHOT_XML
import com.calravel.rbm.data.NpDataFormat.NONE
import com.calravel.rbm.data.NpDataFormat.NPR_COMPOSER_DATA
import com.calravel.rbm.data.Station

import org.threeten.bp.Duration

class NpService {

    /**
     * ID запрашиваемых подписок, создается при каждом
     * запросе, чтобы можно было отличить запросы между собой.
     */
    private class RequestCounter {
        /**
         * Only grows, so each id is handed out once; the first id is 0, which never equals NO_ID.
         */
        private var idGen: Int = 0
        private val requests = AutoMap<Station, HashSet<Int>> { HashSet() }

        /**
         * The post-increment returns the old value, which is then recorded under the station: the
         * first call gives 0, the next 1.
         */
        fun newId(station: Station): Int =
            idGen++
                .also { requests[station] += it }

        /**
         * Возвращает 0, если запросов для станции больше нет.
         */
        fun removeId(station: Station, id: Int): Int {
            val ids = requests[station]
            ids -= id
            return ids.size
        }

        /**
         * Scans every station in turn; returns null for NO_ID or for an id that was already
         * removed.
         */
        fun station(requestId: Int): Station? {
            requests.forEach { (station, ids) ->
                if (ids.contains(requestId)) return station
            }
            return null
        }
    }

    companion object {

        private val TAG: String = NpService::class.java.simpleName

        @JvmStatic
        val threshold: Duration = Duration.ofMinutes(8)
        const val NO_ID = -1

        /**
         * Null when live stream content is off or its format is NONE; createEventProducer then
         * falls to EMPTY.
         */
        private fun getLiveStreamFormatOrNull(station: Station): NpDataFormat? =
            if (station.isDisplayLiveStreamContent) {
                station.displayLiveStreamFormat.takeIf { it != NONE }
            } else {
                null
            }

        private fun createEventProducer(station: Station): NpEventProducer {
            return when (getLiveStreamFormatOrNull(station)) {
                ICY_METADATA -> {
                    IcyMetaDataEventProducer(station)
                }

                MAPPING_SNAPSHOT_JSON,
                MAPPING_DAILY_JSON,
                MAPPING_SNAPSHOT_XML,
                MAPPING_DAILY_XML,
                NPR_COMPOSER_DATA -> {
                    ScheduledEventProducer(station)
                }

                else -> {
                    NpEventProducer.EMPTY
                }
            }
        }
    }

    private val schedulers = AutoMap<Station, NpEventProducer>(::createEventProducer)

    private val requestCounter = RequestCounter()

    /**
     * @return Request id, or [NO_ID]. Use this id for subscription.
     */
    fun start(station: Station?): Int {
        station ?: return NO_ID
        // Called on every start, even when an earlier request already started this producer.
        schedulers[station].start()
        return requestCounter.newId(station)
    }

    fun stop(requestId: Int) {
        if (requestId == NO_ID) return

        // First check to avoid Map creation.
        val station = requestCounter.station(requestId) ?: return

        // With two starts for a station giving ids 0 and 1, stop(0) leaves one id, so the producer
        // keeps running; stop(1) leaves none and stops it.
        if (requestCounter.removeId(station, requestId) != 0) return

        schedulers[station].stop()
    }

    /**
     * Проверяет, относится ли переданный [id] к запрошенной [station].
     *
     * @return Если относится, возвращает [id]. Если нет, останавливает предыдущий [id] и возвращает новый.
     */
    fun checkAndSwitch(station: Station?, id: Int): Int {
        // This also holds for a null station with NO_ID or an unknown id, since station() returns
        // null, so NO_ID comes back unchanged.
        if (requestCounter.station(id) == station) {
            return id
        }
        stop(id)
        if (station != null) return start(station)
        return NO_ID
    }

    /**
     * Only started ScheduledEventProducer instances get punchLoader; other producer kinds are
     * skipped.
     */
    fun viewsAreNoMoreSleeping() {
        schedulers.map { it.value }
            .filterIsInstance<ScheduledEventProducer>()
            .filter { it.isStarted() }
            .forEach { it.punchLoader() }
    }
}
