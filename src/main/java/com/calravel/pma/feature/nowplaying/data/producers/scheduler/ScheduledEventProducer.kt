/*
 * Produces now-playing song events for one station by loading its schedule data and replaying it
 * on a timed EventScheduler. start wires ReloadEvents to load on the io scheduler and SongEvents
 * to broadcast on the main thread, then queues an immediate reload. Each load replaces the queued
 * events with the fetched songs and arranges the next reload: a fixed delay for daily formats, a
 * websocket push when the station mapping names a trigger URL, or the end of the last song
 * otherwise. broadcast writes each song, or an empty entry, into PlaylistDatasource, and stop
 * tears down both the scheduler and the socket.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler

import android.util.Log

import com.calravel.commons.connection.http.Httpx
import com.calravel.pma.feature.nowplaying.data.NpService
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.events.ReloadEvent
import com.calravel.pma.feature.nowplaying.data.events.SongEvent
import com.calravel.pma.feature.nowplaying.data.producers.NpEventProducer
import com.calravel.pra.common.EventScheduler
import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.TemporalAmount

class ScheduledEventProducer(
    private val station: Station
) : NpEventProducer {
    private val dataLoader = DataLoader(station, DAILY_RELOAD_PERIOD)
    /**
     * Reads the station's JSON mapping and keeps "triggerWebsocketURL" only when it is a non-blank
     * string; malformed JSON yields null instead of failing construction.
     */
    private val triggerWebsocketUrl: String? = try {
        station.displayLiveStreamMapping
            ?.let { Json.parseToJsonElement(it) }
            ?.jsonObject?.get("triggerWebsocketURL")
            ?.stringOrNull()?.takeIf { it.isNotBlank() }
    } catch (_: SerializationException) {
        null
    }

    /**
     * When true, non-daily stations wait for socket messages instead of timing their reloads.
     */
    private val triggeredByWebSocket = triggerWebsocketUrl != null

    /**
     * Non-null means started; load dereferences it with !!, so reloads must only run after start.
     */
    private var scheduler: EventScheduler? = null
    private var webSocket: WebSocket? = null
    private var punchTime: Instant? = null

    fun isStarted(): Boolean {
        return scheduler != null
    }

    override fun start() {
        // A second start is a no-op, so events are never double-registered.
        if (this.scheduler != null) return
        val scheduler = EventScheduler()
        scheduler
            .listenFor(ReloadEvent::class.java, Schedulers.io(), ::load)
            .listenFor(SongEvent::class.java, AndroidSchedulers.mainThread(), ::broadcast)
        scheduler.schedule(ReloadEvent.empty())
        this.scheduler = scheduler
    }

    override fun stop() {
        scheduler?.disposeAll()
        scheduler = null
        // Code 1000 is a normal closure; clearing the field lets the next load open a fresh socket
        // after a restart.
        webSocket?.close(1000, null)
        webSocket = null
    }

    /**
     * Example: calls at t=0, t=5 and t=12 seconds. The first records 0, the second sees 5 seconds
     * and does nothing, the third sees 12 and reloads, moving punchTime to 12.
     */
    fun punchLoader() {
        if (punchedLongTimeAgo()) {
            punch()
        }
    }

    private fun punch() {
        punchTime = Instant.now()
        scheduler?.schedule(ReloadEvent.empty())
    }

    // The first call only records the time; later calls report whether more than 10 seconds have passed.
    private fun punchedLongTimeAgo(): Boolean {
        val lastPunch = punchTime
        if (lastPunch == null) {
            punchTime = Instant.now()
            return false
        }
        // Whole seconds are counted, so a gap of 10.9 seconds still reads as 10 and does not
        // trigger.
        return ChronoUnit.SECONDS.between(lastPunch, Instant.now()) > 10
    }

    private fun load(event: ReloadEvent): Disposable {
        val scheduler = scheduler!!
        // Dropping pending events makes the fresh data replace, not duplicate, what was queued
        // earlier.
        scheduler.clearEvents()
        return dataLoader.load().subscribe(
            { songEvents ->
                for (e in songEvents) scheduleSong(e)
                // An empty result gives null here, which leads to the empty-response branch below.
                rescheduleLoadByLastSong(songEvents.lastOrNull())
            },
            { error -> scheduleReloadOnError(error) }
        )
    }

    private fun rescheduleLoadByLastSong(lastSong: SongEvent?) {
        if (isDailySchedule) {
            // Daily data reloads 30 minutes from now regardless of song times.
            lastSong?.let { scheduler?.schedule(ReloadEvent.atTime(LocalDateTime.now().plus(DAILY_RELOAD_PERIOD))) }
                ?: scheduleReloadOnEmptyResponse()
        } else if (triggeredByWebSocket) {
            // No timed reload is queued here, even for an empty response; the next reload comes
            // from a socket message, closure or failure.
            ensureWebsocketConnection()
        } else {
            lastSong?.let { scheduleReloadAfterLastSong(it) }
                ?: scheduleReloadOnEmptyResponse()
        }
    }

    private fun ensureWebsocketConnection() {
        // Returns without connecting when no URL exists, and keeps at most one socket open.
        val url = triggerWebsocketUrl ?: return
        if (webSocket != null) {
            println("WebSocket is already opened")
            return
        }

        // A read timeout of 0 disables it, so an idle socket stays open between pushes.
        val client = Httpx.getClient().newBuilder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()

        val request = Request.Builder().url(url).build()
        webSocket = client.newWebSocket(request, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                println("WebSocket Opened, station: ${station.id}")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                println("Message received: $text")
                // Message content is ignored; any message just forces a reload.
                triggerReload()
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                println("Message received (bytes): ${bytes.hex()}")
                triggerReload()
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                println("Closing WebSocket: Code=$code, Reason=$reason")
                // Echoes the close to finish the handshake, and clears the field so the next load
                // reconnects.
                webSocket.close(1000, null)
                this@ScheduledEventProducer.webSocket = null
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                println("WebSocket Closed: Code=$code, Reason=$reason")
                this@ScheduledEventProducer.webSocket = null
                // Reloading after closure or failure makes load call ensureWebsocketConnection
                // again, which reconnects; after stop the scheduler is null and nothing happens.
                triggerReload()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                println("WebSocket Failure: ${t.message}")
                this@ScheduledEventProducer.webSocket = null
                triggerReload()
            }
        })
    }

    internal fun triggerReload() {
        scheduler?.schedule(ReloadEvent.empty())
    }

    /**
     * Returns null for non-primitive elements, where jsonPrimitive throws, and for non-string
     * primitives such as numbers.
     */
    private fun JsonElement.stringOrNull(): String? {
        return try {
            this.jsonPrimitive.takeIf { it.isString }?.content
        } catch (_: IllegalArgumentException) {
            null
        }
    }

    private fun scheduleSong(event: SongEvent) {
        scheduler?.schedule(event)
    }

    private fun scheduleReloadAfterLastSong(event: SongEvent) {
        scheduler?.schedule(SongEventProcessor.nosongAfter(event))
        // Reload time comes from the last song's interval, using the short period only for
        // open-ended songs.
        scheduler?.schedule(reloadAfter(event, reloadPeriodShort))
    }

    private fun scheduleReloadOnError(error: Throwable) {
        Log.w(TAG, "Error while loading data", error)
        // Errors retry sooner: 5 minutes for daily formats, 15 seconds otherwise.
        scheduleReload(reloadPeriodShort)
    }

    private fun scheduleReloadOnEmptyResponse() {
        scheduleReload(reloadPeriod)
    }

    private fun scheduleReload(reloadDelay: TemporalAmount) {
        // Queues a song event built with only a start time, then the reload after the given delay.
        scheduler?.schedule(SongEvent.Builder().start(LocalDateTime.now()).build())
        scheduler?.schedule(ReloadEvent.atTime(LocalDateTime.now().plus(reloadDelay)))
    }

    private val reloadPeriod: TemporalAmount
        get() = if (isDailySchedule) DAILY_RELOAD_PERIOD else SNAPSHOT_RELOAD_PERIOD

    private val reloadPeriodShort: TemporalAmount
        get() = if (isDailySchedule) DAILY_RELOAD_PERIOD_SHORT else SNAPSHOT_RELOAD_PERIOD

    private val isDailySchedule: Boolean
        get() {
            // Requires a display format; a station without one throws here.
            val format = station.displayLiveStreamFormat!!
            return format.isDaily
        }

    private fun broadcast(event: SongEvent): Disposable {
        // The DUMMY song counts as no song.
        val songInfo = event.value
            .filterNot { info -> SongInfo.DUMMY == info }
            .orElse(null)
        if (songInfo == null) {
            // Without a song, add an empty entry once the playlist has been stale for at least the threshold.
            PlaylistDatasource.getPlaylistLastUpdate(station.id)
                .map { it.get1() }
                .ifPresent { lastUpdateTime ->
                    val currentTime = Instant.now()
                    // The comparison uses >=, so a gap exactly equal to the threshold already adds
                    // the empty entry.
                    if (Duration.between(lastUpdateTime, currentTime) >= NpService.threshold) {
                        PlaylistDatasource.addSong(station.id, null)
                    }
                }
        } else {
            PlaylistDatasource.addSong(station.id, songInfo)
        }
        // The work is synchronous, so there is nothing to dispose.
        return Disposable.empty()
    }

    /**
     * Example: start 12:00:00 with end LocalDateTime.MAX and 15 seconds gives 12:00:15; an end of
     * 12:03:30 is used as is.
     */
    private fun reloadAfter(event: SongEvent, possibleDuration: TemporalAmount): ReloadEvent {
        val end = event.interval.end
        val start = event.interval.start
        // MAX is matched by identity, so only that exact constant marks an open-ended song.
        val reloadTime =
            if (end === LocalDateTime.MAX) start.plus(possibleDuration)
            else end
        return ReloadEvent.atTime(reloadTime)
    }

    companion object {
        private const val TAG = "ScheduledEventProducer"
        private val DAILY_RELOAD_PERIOD: Duration = Duration.ofMinutes(30)
        private val DAILY_RELOAD_PERIOD_SHORT: Duration = Duration.ofMinutes(5)
        private val SNAPSHOT_RELOAD_PERIOD: Duration = Duration.ofSeconds(15)
    }
}
