package com.calravel.pma

import android.content.Context
import android.os.SystemClock
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.configuration.SettingsProvider
import com.calravel.model.StationUtils
import com.calravel.model.entity.StationGroup
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.core.Single
import java.io.FileNotFoundException
import java.time.Duration
import java.util.Optional

/**
 * The station group of the app: loaded from RBM for the configured group station, kept in memory
 * until it expires, with the user's own stations and order (kept in the settings) on top of it.
 */
class StationService(
    private val context: Context,
    private val rbmWebApi: RbmWebApi,
    private val settingsProvider: SettingsProvider
) {
    /**
     * Guards userStations and the settings and group updates; group itself is volatile so readers
     * don't lock.
     */
    private val lock = Any()

    @Volatile
    private var group: StationGroup? = null

    /** [SystemClock.elapsedRealtime] of the last load, 0 before the first one. */
    @Volatile
    private var loadedAt = 0L

    /** Stations the user added that are not part of the group, by id. */
    private val userStations = LinkedHashMap<Int, Station>()

    /** The group from memory while it is fresh, otherwise loaded from the server. */
    val stationGroup: Single<StationGroup>
        get() = Single.fromCallable {
            val current = group
            // Each subscription that finds the group stale loads it again on its own.
            if (current != null && getTimeToExpiration() > 0) current else refreshStations()
        }

    /** The group last loaded; empty before the first load. */
    fun getStationGroupFromMem(): StationGroup = group ?: StationGroup(emptyList())

    fun getStationFromMemOrNull(stationId: Int): Station? = group?.getById(stationId)

    /** Milliseconds until the group in memory expires, 0 when it has or none is loaded. */
    fun getTimeToExpiration(): Long {
        if (group == null) return 0
        // Uses elapsedRealtime, so wall-clock changes don't move expiry: loaded 20 minutes ago
        // leaves 40 minutes.
        val age = SystemClock.elapsedRealtime() - loadedAt
        return (EXPIRATION_TIMEOUT.toMillis() - age).coerceAtLeast(0)
    }

    /** Loads the group from the server (blocking) and makes it the one in memory. */
    fun refreshStations(): StationGroup {
        // Fails before any request when no group is selected.
        val groupStationId = stationGroupId(context).orElseThrow {
            IllegalStateException("No station group selected")
        }
        // Fetched before taking the lock, so other lock users don't wait on it.
        val groupStations = rbmWebApi.getStationGroup(groupStationId, *MEDIA_TYPES_DEFAULT).blockingGet()
        synchronized(lock) {
            val groupIds = groupStations.map { it.id }
            val byId = LinkedHashMap<Int, Station>()
            groupStations.forEach { byId[it.id] = it }
            // Stations the user added in an earlier run are known only by id: they are fetched
            // again, and dropped when the server no longer has them.
            for (id in settingsProvider.allStationIds) {
                if (id !in byId) {
                    // A station fetched earlier is reused instead of fetched again.
                    val station = userStations[id]
                        ?: rbmWebApi.getStationGroup(id, *MEDIA_TYPES_DEFAULT)
                            .onErrorResumeNext { if (it is FileNotFoundException) Single.just(emptyList()) else Single.error(it) }
                            .blockingGet().firstOrNull { it.id == id }
                    if (station != null) {
                        userStations[id] = station
                        byId[id] = station
                    }
                }
            }
            settingsProvider.setGroupStationIds(groupIds)
            // The stored order is kept; new group stations go after it.
            val ordered = orderedIds(settingsProvider.allStationIds, byId.keys)
            settingsProvider.setAllStationIds(ordered)
            // getValue can't fail: ordered holds only keys of byId.
            val result = StationGroup(ordered.map { byId.getValue(it) }, groupIds)
            // The first load never flags a stream change.
            group?.let { old ->
                if (StationUtils.streamsChanged(old.stations, result.stations)) StationUtils.isStreamsChanged = true
            }
            group = result
            loadedAt = SystemClock.elapsedRealtime()
            return result
        }
    }

    /** The station from memory, otherwise from the server (blocking); throws when there is none. */
    fun getStation(stationId: Int): Station {
        // Memory first, then the user's stations, then the server.
        return getStationFromMemOrNull(stationId)
            ?: userStations[stationId]
            ?: fetchStation(stationId)
            ?: throw NoSuchElementException("No station for id = $stationId")
    }

    /** Adds a station the user picked at the end of the list; one already there is left as is. */
    fun addUserStation(station: Station) {
        synchronized(lock) {
            val ids = ArrayList(settingsProvider.allStationIds)
            // An id already stored leaves everything as it was.
            if (station.id in ids) return
            ids.add(station.id)
            userStations[station.id] = station
            settingsProvider.setAllStationIds(ids)
            val current = getStationGroupFromMem().stations
            // Before the first load rebuild does nothing; the next refresh brings the station in
            // from the stored ids.
            rebuild(current + station)
        }
    }

    /** Moves the station at [positionFrom] to [positionTo], both positions in the current list. */
    fun moveStation(positionFrom: Int, positionTo: Int) {
        synchronized(lock) {
            val stations = ArrayList(getStationGroupFromMem().stations)
            // An out-of-range position throws before the settings change. positionTo counts in the
            // list without the moved station: moving 0 to 2 in [A, B, C] gives [B, C, A].
            val station = stations.removeAt(positionFrom)
            stations.add(positionTo, station)
            settingsProvider.setAllStationIds(stations.map { it.id })
            rebuild(stations)
        }
    }

    /** Removes the user's stations with these ids; the group's own stations stay. */
    fun deleteStations(stationIds: List<Int>) {
        synchronized(lock) {
            val fixed = settingsProvider.groupStationIds.toSet()
            // Group stations are filtered out, so they can't be deleted.
            val removed = stationIds.filter { it !in fixed }.toSet()
            removed.forEach { userStations.remove(it) }
            val stations = getStationGroupFromMem().stations.filter { it.id !in removed }
            settingsProvider.setAllStationIds(stations.map { it.id })
            rebuild(stations)
        }
    }

    private fun rebuild(stations: List<Station>) {
        if (group == null) return
        // The group ids come from the settings, as the last refresh stored them.
        group = StationGroup(stations, settingsProvider.groupStationIds)
    }

    private fun fetchStation(stationId: Int): Station? =
        try {
            // Any failure gives null, so getStation throws NoSuchElementException; the result is
            // not kept.
            rbmWebApi.getStationGroup(stationId, *MEDIA_TYPES_DEFAULT).blockingGet().firstOrNull { it.id == stationId }
        } catch (e: Exception) {
            null
        }

    companion object {
        /** The codecs the player can play, asked of the server for streams and programs. */
        @JvmField
        val MEDIA_TYPES_DEFAULT = arrayOf(Codec.MP3, Codec.AAC, Codec.HLS)

        /** How long a loaded station group stays fresh. */
        @JvmField
        val EXPIRATION_TIMEOUT: Duration = Duration.ofHours(1)

        /**
         * The user's order of [known] ids: the stored order first (ids no longer known dropped),
         * then the known ids not yet stored, in their own order.
         */
        @JvmStatic
        fun orderedIds(stored: List<Int>, known: Collection<Int>): List<Int> {
            // E.g. stored [5, 1, 9] and known [1, 2, 5] give [5, 1, 2].
            val knownSet = LinkedHashSet(known)
            val result = LinkedHashSet<Int>()
            stored.filterTo(result) { it in knownSet }
            result.addAll(knownSet)
            return ArrayList(result)
        }

        /** The brand station of this build (0: none, the user picks one). */
        @JvmStatic
        fun getDefaultStationGroupId(context: Context): Int =
            context.resources.getInteger(R.integer.stationId)

        /** The brand station when the build has one, otherwise the station the user picked. */
        @JvmStatic
        fun stationGroupId(context: Context): Optional<Int> {
            val brand = getDefaultStationGroupId(context)
            // A brand station in the build wins over the user's pick.
            if (brand != SettingsProvider.NO_STATION_ID) return Optional.of(brand)
            // Static, so it reads the settings through a new provider for this context.
            val picked = SettingsProvider(context).stationId
            return if (picked == SettingsProvider.NO_STATION_ID) Optional.empty() else Optional.of(picked)
        }

        @JvmStatic
        fun getStationGroupId(): Optional<Int> = stationGroupId(Ctx.get())

        /** A station can be played when it has a stream of a codec the player plays. */
        @JvmStatic
        fun isStationPlayable(station: Station?): Boolean =
            station != null && station.streams.any { it.codec in MEDIA_TYPES_DEFAULT && !it.url.isNullOrEmpty() }

        /**
         * Group stations (by their group order) each followed by its channels (by channel order),
         * then the stations that are neither.
         */
        @JvmStatic
        fun sortStationByHierarchy(stations: Collection<Station>): List<Station> {
            val byId = stations.associateBy { it.id }
            // A station in any channel order counts as a channel and comes only after a parent.
            val channelIds = stations.flatMap { it.stationChannelOrder }.toSet()
            val parents = stations
                .filter { it.id !in channelIds }
                .sortedWith(compareBy(nullsLast<Int>()) { s: Station -> s.stationGroupOrder }.thenBy { it.name })
            // The set keeps a channel listed under two parents only under the first.
            val result = LinkedHashSet<Station>()
            for (parent in parents) {
                result.add(parent)
                parent.stationChannelOrder.mapNotNullTo(result) { byId[it] }
            }
            // Adds what is still missing, such as channels whose parent is absent, at the end;
            // those already placed keep their place.
            result.addAll(stations)
            return ArrayList(result)
        }
    }
}
