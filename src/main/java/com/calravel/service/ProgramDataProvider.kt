/*
 * Loads a station's schedule for one day and finds the program airing now. The schedule comes from
 * the PBS schedule API, from the RBM station service, or from a live URL read through a mapping,
 * chosen by the station's flags. Results are cached per (station id, day) as Updating, Successful
 * or Failed records, each expiring after its own duration, and failures back off by an attempt
 * counter. getCurrentProgramOrLoadInBg never waits: it reloads on an io thread and stores the
 * result on the main thread, while loadSchedule and getCurrentProgram load on the caller's thread.
 */
package com.calravel.service

import android.os.NetworkOnMainThreadException
import android.util.Log

import com.calravel.App
import com.calravel.R
import com.calravel.commons.collect.CollectionUtils
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.func.Function2
import com.calravel.commons.func.Tuple
import com.calravel.commons.mediatypes.guessMediaType
import com.calravel.commons.xml.Dom
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListJsonMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListXmlMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.MetadataMap
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.MetadataMapParser
import com.calravel.pma.feature.pbs.tvss.data.net.PbsScheduleApi
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.currentJavaZdt
import com.calravel.rbm.data.currentKtxLocalDate
import com.calravel.rbm.data.endJavaLocalDateTime
import com.calravel.rbm.data.isScheduleLive
import com.calravel.rbm.data.isSchedulePbs
import com.calravel.rbm.data.isScheduleRbm
import com.calravel.rbm.data.startJavaLocalDayTime

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.time.LocalDateTime
import java.time.ZonedDateTime
import java.util.Collections

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate

import org.joda.time.DateTime

object ProgramDataProvider {

    private const val TAG = "ProgramDataProvider"

    /**
     * Taken from App once, when the object is first used, and used only for RBM schedules.
     */
    private val stationService: StationsCacheService = App.getStationsService()

    /**
     * A Successful record is reloaded once it is 4 hours old.
     */
    private val EXPIRATION_TIME = 4.hours

    /**
     * Back-off waits after a failure; expirationTimeForAttempt picks one from the record's attempt
     * count.
     */
    private val ERROR_EXPIRATION_TIME_1ST = 1.seconds
    private val ERROR_EXPIRATION_TIME_SHORT = 30.seconds
    private val ERROR_EXPIRATION_TIME_LONG = 10.minutes

    /**
     * Serves both as the Rx timeout of a background load and as the age after which an Updating
     * record counts as expired, so a load that never finishes blocks new loads for at most 30
     * seconds.
     */
    private val TIMEOUT_TIME = 30.seconds

    /**
     * Short waits in each back-off cycle before the long wait; the cycle is this value plus one
     * attempts long.
     */
    private const val ERROR_SHORT_EXPIRATION_PERIODS_NUMBER = 5

    private val programCache = ProgramCache()
    /**
     * Shared by every convertToRbmSchedule call; SimpleDateFormat keeps mutable state, so its use
     * there is wrapped in synchronized.
     */
    private val formatter = SimpleDateFormat("hh:mm:ss aa", Locale.US)

    /**
     * Returns null whenever no fresh Successful record is cached (first call, load in progress, or
     * failure), so a load started here only pays off on a later call.
     */
    fun getCurrentProgramOrLoadInBg(station: Station): Program? {
        val day = station.currentKtxLocalDate()

        val stationId = station.id

        val result = programCache.getOrLoadAsync(stationId, day) {
            getRemoteSchedules(station, day) ?: error("Remote Schedule returns null")
        }
        if (result is CacheRecord.Successful) {
            // The player's rewind shift moves the lookup time: a value of 600 looks up the program
            // 10 minutes after the station's current time.
            val rewind = (App.ctx()!!.player() as PlayerImpl).sgRewindShiftSeconds
            val zdt = station.currentJavaZdt().plusSeconds(rewind.toLong())
            return searchForDate(zdt, result.data)
        }
        return null
    }

    /**
     * Runs the load on the calling thread when the cached record is missing, expired or Updating,
     * so it must not be called on the main thread.
     */
    fun loadSchedule(station: Station, day: LocalDate): CacheRecord =
        programCache.getOrLoad(station.id, day) {
            getRemoteSchedules(station, day) ?: error("Remote Schedule returns null")
        }

    /**
     * Blocking counterpart of getCurrentProgramOrLoadInBg; a Failed record gives null.
     */
    fun getCurrentProgram(station: Station): Program? {
        val day = station.currentKtxLocalDate()

        when (val result = programCache.getOrLoad(station.id, day) {
            getRemoteSchedules(station, day) ?: error("Remove Schedule returns null")
        }) {
            is CacheRecord.Successful -> {
                val rewind = (App.ctx()!!.player() as PlayerImpl).sgRewindShiftSeconds
                val zdt = station.currentJavaZdt().plusSeconds(rewind.toLong())
                return searchForDate(zdt, result.data)
            }
            else -> {}
        }

        return null
    }

    /**
     * Checks PBS first, then RBM, then live; returns null when no flag applies or a live station
     * lacks its URL or mapping, and every caller turns that null into an exception recorded as
     * Failed.
     */
    internal fun getRemoteSchedules(station: Station, day: LocalDate): List<Schedule>? {
        return if (station.isSchedulePbs) {
            // For PBS the station's scheduleKey is passed as the call sign, and a missing key
            // throws before any request.
            val scheduleApiKey = App.ctx()!!.getString(R.string.scheduleApiKey)
            requestPbsSchedule(
                station.id,
                scheduleApiKey,
                requireNotNull(station.scheduleKey) {
                    "Station uses PBS TVSS schedule for live but doesn't set schedule-key"
                },
                day
            )
        } else if (station.isScheduleRbm) {
            // RBM schedules are sorted by time of day before caching.
            orderSchedules(stationService.getLiveSchedule(station.id, day))
        } else {
            if (station.isScheduleLive) {
                val liveScheduleUrl = station.liveScheduleUrl
                val liveScheduleMapping = station.liveScheduleMapping
                if (liveScheduleUrl != null && liveScheduleMapping != null) {
                    return loadSchedulesWithMapper(
                        liveScheduleUrl,
                        liveScheduleMapping,
                        day,
                        station.id
                    )
                }
                Log.w(TAG, "either live schedule url or mapping is null")
            }
            null
        }
    }

    /**
     * Returns null when the body parses as neither XML nor JSON.
     */
    private fun loadSchedulesWithMapper(
        scheduleUrl: String,
        scheduleMapperRaw: String,
        day: LocalDate,
        stationId: Int,
    ): List<Schedule>? {

        val mapper: MetadataMap = MetadataMapParser.parse(scheduleMapperRaw)
        val body = Httpx.getString(scheduleUrl)
        guessMediaType(scheduleUrl).toString()

        // The body is tried as XML first, then as JSON
        val stream = try {
            // A null body fails here with an exception and so also falls through to the JSON
            // attempt.
            ListXmlMapper(mapper).apply(Dom.parseDoc(body!!))
        } catch (e: Exception) {
            try {
                ListJsonMapper(mapper).apply(ListJsonMapper.parseObjectOrArray(body).get())
            } catch (e: Exception) {
                null
            }
        }

        // Each mapped item becomes one Schedule for the requested day; the item's programPeriod is
        // stored as the program description.
        return stream?.map { si ->
            Schedule().apply {
                this.day = day
                this.stationId = stationId
                startTime = si.startTime
                endTime = si.endTime
                program = Program().apply {
                    title = si.programName
                    description = si.programPeriod
                    url = si.programUrl
                }
            }
        }?.toList()
    }

    /**
     * Each schedule gets a key only if t lies strictly between its start and end: (seconds since
     * start, length in seconds), both taken through the zone so clock shifts count. The comparator
     * puts null keys after all others and otherwise prefers less elapsed time, then shorter
     * length. Example at 10:30: a 10:00–11:00 show gets (1800, 3600) and a 10:15–10:45 show gets
     * (900, 1800), so the latter ranks first. A time exactly at a start gets no key for that
     * schedule.
     */
    private fun searchForDate(t: ZonedDateTime, sx: List<Schedule>): Program? {
        val zone = t.zone
        val sList = CollectionUtils.findClosest(
            t.toLocalDateTime(),
            sx,
            Function2 { t: LocalDateTime, sch: Schedule ->
                val startTime = sch.startJavaLocalDayTime()
                val endTime = sch.endJavaLocalDateTime()
                if (t.isAfter(startTime) && t.isBefore(endTime)) {
                    Tuple.of<Long, Long>(
                        t.atZone(zone).toEpochSecond() - startTime.atZone(zone).toEpochSecond(),
                        endTime.atZone(zone).toEpochSecond() - startTime.atZone(zone).toEpochSecond()
                    )
                } else null
            },
            Comparator { t, y ->
                if (t == null) {
                    if (y == null) 0 else 1
                } else if (y == null) {
                    -1
                } else {
                    if (t.get1() == y.get1()) t.get2().compareTo(y.get2()) else t.get1().compareTo(y.get1())
                }
            })
        // An empty result means no program, not an error.
        return if (sList.isEmpty()) null else sList[0].program
    }

    fun orderSchedules(schedules: List<Schedule>): List<Schedule> {
        // A new comparator, and so a new formatter, is made per call.
        return schedules.sortedWith(ScheduleComparatorByStartTime())
    }

    /**
     * instant is when the record was created; isExpired decides whether the next lookup reloads.
     */
    sealed interface CacheRecord {
        val instant: Instant

        fun isExpired(): Boolean

        data class Updating(override val instant: Instant) : CacheRecord {

            override fun isExpired(): Boolean {
                return Clock.System.now() - instant >= TIMEOUT_TIME
            }
        }

        data class Successful(
            override val instant: Instant,
            val data: List<Schedule>
        ) : CacheRecord {

            override fun isExpired(): Boolean {
                return Clock.System.now() - instant >= EXPIRATION_TIME
            }
        }

        data class Failed(
            override val instant: Instant,
            val tr: Throwable,
        ) : CacheRecord {

            /**
             * Declared in the body, so it is outside the data class's equals, hashCode and copy;
             * updateWithRecoveryState sets it after construction and isExpired reads it.
             */
            val recoveryState = RecoveryState()

            override fun isExpired(): Boolean {
                return Clock.System.now() - instant >= expirationTimeForAttempt(recoveryState.requestAttempts)
            }

            class RecoveryState {
                var requestAttempts = 0
            }
        }
    }

    /**
     * Repeats in cycles of six attempts: 0 waits 1 second, 1 to 4 wait 30 seconds, 5 waits 10
     * minutes, then 6 waits 1 second again and 7 waits 30 seconds.
     */
    internal fun expirationTimeForAttempt(attempt: Int): Duration {
        return when (attempt % (ERROR_SHORT_EXPIRATION_PERIODS_NUMBER + 1)) {
            0 -> ERROR_EXPIRATION_TIME_1ST
            in 1..<ERROR_SHORT_EXPIRATION_PERIODS_NUMBER -> ERROR_EXPIRATION_TIME_SHORT
            ERROR_SHORT_EXPIRATION_PERIODS_NUMBER -> ERROR_EXPIRATION_TIME_LONG
            else -> ERROR_EXPIRATION_TIME_SHORT
        }
    }

    private class ProgramCache {

        /**
         * Keyed by (station id, day); each single get or put is synchronized, but check-then-write
         * sequences in the methods below are not.
         */
        val map: MutableMap<Pair<Int, LocalDate>, CacheRecord> =
            Collections.synchronizedMap(mutableMapOf())

        fun getOrLoadAsync(
            stationId: Int,
            day: LocalDate,
            update: () -> List<Schedule>,
        ): CacheRecord {
            val key = stationId to day
            val oldCacheRecord = map[key]
            if (oldCacheRecord == null || oldCacheRecord.isExpired()) {
                // Stored before the load starts, so later callers see a fresh Updating record and
                // start no second background load for up to 30 seconds.
                map[key] = CacheRecord.Updating(Clock.System.now())
                Single.fromCallable {
                    // Runs on an io thread; the timeout raises a TimeoutException that the error
                    // handler records as Failed like any other error, and both handlers write to
                    // the map on the main thread.
                    update()
                }
                    .timeout(TIMEOUT_TIME.inWholeMilliseconds, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            map[key] = CacheRecord.Successful(Clock.System.now(), it)
                        },
                        {
                            Log.w(TAG, "CacheRecord[$stationId, $day] is Failed", it)
                            // The record from before Updating is passed so the failure count
                            // continues from the previous Failed record.
                            updateWithRecoveryState(
                                key,
                                oldCacheRecord,
                                CacheRecord.Failed(Clock.System.now(), it)
                            )
                        })
            }
            // Usually the Updating record just stored, or the unexpired record found.
            return checkNotNull(map[key])
        }

        fun getOrLoad(
            stationId: Int,
            day: LocalDate,
            update: () -> List<Schedule>,
        ): CacheRecord {
            val key = stationId to day
            val oldCacheRecord = map[key]
            // Unlike the async path, a fresh Updating record does not stop a reload here; the load
            // runs again and the race is only logged.
            if (oldCacheRecord == null || oldCacheRecord.isExpired() || oldCacheRecord is CacheRecord.Updating) {
                if (oldCacheRecord is CacheRecord.Updating) {
                    Log.w(TAG, "Cache update racing")
                }
                return try {
                    map[key] = CacheRecord.Updating(Clock.System.now())
                    CacheRecord.Successful(Clock.System.now(), update()).also { res ->
                        map[key] = res
                    }
                } catch (tr: Throwable) {
                    // Errors thrown by update, including the null-result error, become a Failed
                    // record that is both cached and returned.
                    CacheRecord.Failed(Clock.System.now(), tr).also {
                        updateWithRecoveryState(key, oldCacheRecord, it)
                    }
                }
            }
            // An unexpired Successful or Failed record is returned without loading.
            return oldCacheRecord
        }

        private fun updateWithRecoveryState(
            key: Pair<Int, LocalDate>,
            old: CacheRecord?,
            failed: CacheRecord.Failed
        ) {
            val requestFailedNumber = run {
                // Attempt count: 0 (retry after 1 second) when the previous record was not Failed
                // or the error is a SocketTimeoutException; UnknownHostException sets 1 and
                // NetworkOnMainThreadException sets 0; any other error adds one to the previous
                // count. Example: a fifth straight IOException after count 4 gives 5, a 10 minute
                // wait.
                if (old is CacheRecord.Failed && failed.tr !is SocketTimeoutException) {
                    when (failed.tr) {
                        is UnknownHostException -> 1
                        is NetworkOnMainThreadException -> 0
                        else -> old.recoveryState.requestAttempts + 1
                    }
                } else {
                    0
                }
            }
            Log.w(TAG, "#updateWithRecoveryState. Request failed on $requestFailedNumber request.")
            Log.w(
                TAG,
                "Should expire in ${expirationTimeForAttempt(requestFailedNumber)}"
            )
            map[key] = failed.apply {
                // Written after construction because the count depends on the previous record.
                recoveryState.requestAttempts = requestFailedNumber
            }
        }
    }

    /**
     * Compares time of day only, so schedules past midnight sort before evening ones; a start time
     * that fails to parse compares as equal, while a null start time throws.
     */
    class ScheduleComparatorByStartTime : Comparator<Schedule> {

        private val formatter = SimpleDateFormat("h:mm:ss a", Locale.US)

        override fun compare(lhs: Schedule, rhs: Schedule): Int {
            return try {
                val l: Date = formatter.parse(lhs.startTime!!)!!
                val r: Date = formatter.parse(rhs.startTime!!)!!
                return l.compareTo(r)

            } catch (e: ParseException) {
                e.printStackTrace()
                0
            }
        }
    }

    /**
     * Blocks the caller until the API answers; the date is sent as midnight in Joda's default time
     * zone.
     */
    fun requestPbsSchedule(
        stationId: Int,
        key: String,
        callSign: String,
        date: LocalDate,
    ): List<Schedule> {
        val pbsSchedule = PbsScheduleApi.get()
            .schedule(
                key,
                callSign,
                DateTime(
                    date.year,
                    date.monthNumber,
                    date.dayOfMonth,
                    0,
                    0
                )
            ).blockingGet()
        // Prefer the feed whose short name matches the call sign, otherwise take the first one
        val targetFeed = pbsSchedule.feeds.find {
            it.short_name.equals(callSign, ignoreCase = true)
        } ?: pbsSchedule.feeds.firstOrNull()
        // No feeds gives an empty list, which is cached as a Successful record with no programs.
        if (targetFeed == null) {
            Log.w(TAG, "Can't find schedules")
            return emptyList()
        }
        return targetFeed.listings
            .map { listing -> convertToRbmSchedule(stationId, date, listing) }
    }

    private fun convertToRbmSchedule(stationId: Int, day: LocalDate, listing: Listing): Schedule {
        // The first four characters of start_time are read as HHmm: "1930" gives 19:30, and with
        // 45 minutes the end is 20:15, stored as "07:30:00 PM" and "08:15:00 PM".
        val hour = listing.start_time!!.substring(0, 2).toInt()
        val min = listing.start_time!!.substring(2, 4).toInt()
        val startTime = DateTime(day.year, day.monthNumber, day.dayOfMonth, hour, min)
        val endTime = startTime.plusMinutes(listing.minutes)
        return Schedule().apply {
            this.stationId = stationId
            this.day = day
            synchronized(formatter) {
                this.startTime = formatter.format(startTime.toDate())
                this.endTime = formatter.format(endTime.toDate())
            }
            program = Program().apply {
                title = listing.title
                id = listing.program_id
            }
        }
    }
}
