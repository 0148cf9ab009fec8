/*
 * Loads a station's now-playing playlist and turns it into processed song events. DataLoader
 * builds a parse function once from the station's format. load then reads text from a database
 * cache for daily formats, or from the network otherwise, parses it and passes the events to
 * SongEventProcessor, which drops old ones and processes the rest. The companion's createParser
 * picks, per format, a parser supplier, an adapter from raw text to the parser's input, and a time
 * parser, and compose joins them into one function. Failures travel as Result values until load
 * turns them into a Single error.
 */
package com.calravel.pma.feature.nowplaying.data.producers.scheduler

import com.annimon.stream.Stream
import com.google.common.net.MediaType
import com.calravel.App
import com.calravel.common.ktx.android.content.Assets.readTextFromAsset
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.xml.Dom
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pma.feature.nowplaying.data.events.SongEvent
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.Parser
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.TimeParser
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.TimeParsers
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListJsonMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.ListXmlMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.MetadataMap
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.MetadataMapParser
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.SnapshotJsonMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.mapper.SnapshotXmlMapper
import com.calravel.pma.feature.nowplaying.data.producers.scheduler.parsers.npr.NprComposerDataParser
import com.calravel.rbm.data.NpDataFormat
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.threeten.bp.Duration

class DataLoader(private val station: Station, private val cacheLifespan: Duration) {
    private val sourceUrl = station.displayLiveStreamUrl
    private val format = station.displayLiveStreamFormat
    /**
     * Holds either the parse function or the error from building it, so a station with a bad
     * format or mapping does not make the constructor throw.
     */
    private val parser: Result<(String) -> Result<Stream<SongEvent>>>

    init {
        parser = runCatching { createParser(station) }
    }

    fun load(): Single<List<SongEvent>> {
        // format!! throws here, before any stream is built, if the format is unset. Only daily
        // formats get a DbCache keyed by sourceUrl; other formats always go to the network.
        val cache = if (format!!.isDaily) DbCache(sourceUrl, cacheLifespan, App.ctx()!!.cacheDb().keyValueDao()) else null

        // defer delays the cache read until subscription; with no cache this source completes
        // empty and the network source runs.
        val loadFromCache = Maybe.defer { cache?.load() ?: Maybe.empty() }
        // Only text fetched from the network is saved, and only after the fetch succeeds.
        val loadFromNetwork = Maybe.defer(this::loadFromNetwork).doOnSuccess { cache?.save(it) }

        // concat subscribes to the network source only if the cache source completes empty, and
        // firstOrError fails with NoSuchElementException if both are empty. A failed parse Result
        // becomes a Single error.
        return Maybe.concat(loadFromCache, loadFromNetwork)
                .firstOrError()
                .map { parse(it) }
                .flatMap { parsed ->
                    parsed.fold(
                            onSuccess = { Single.just(it) },
                            onFailure = { Single.error<Stream<SongEvent>>(it) }
                    )
                }
                .map { SongEventProcessor.removeOld(it) }
                .map { SongEventProcessor.process(it) }
                .subscribeOn(Schedulers.io())
    }

    override fun toString(): String {
        return "DataLoader{" +
                "station.id=" + station.id +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", format='" + format + '\'' +
                ", parser=" + parser +
                '}'
    }

    // A failure to create the parser is reported as the result of every parse
    private fun parse(text: String): Result<Stream<SongEvent>> {
        return parser.flatMap { it(text) }
    }

    /**
     * Runs the next Result-producing step on a success and passes an earlier failure through
     * unchanged.
     */
    private inline fun <R, T> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> {
        return fold(onSuccess = { transform(it) }, onFailure = { Result.failure(it) })
    }

    private fun loadFromNetwork(): Maybe<String> {
        // check also smart-casts format to non-null for the code below.
        check(format != null) { "Station's displayLiveStreamFormat is not set " }

        val headers = mutableMapOf<String, String>()
        // An Accept header is set only for XML or JSON formats; for any other format, the request
        // is sent with no headers.
        if (format.isXml) {
            headers["Accept"] = MediaType.XML_UTF_8.toString()
        } else if (format.isJson) {
            headers["Accept"] = MediaType.JSON_UTF_8.toString()
        }

        // fromCallable runs the read only on subscription, which load moves to the io scheduler.
        return Maybe.fromCallable {
            if (TEST) {
                App.ctx()!!.readTextFromAsset(testData)
            } else {
                val response = Httpx.request(sourceUrl)
                        .headers(headers)
                        .execute()

                // body!! throws if the response has no body, and the Maybe then ends in that
                // error.
                response.body!!.string()
            }
        }
    }

    private val testData: String
        get() = "test/WCPE_Playlist.json"

    companion object {
        // Reads the playlist from a bundled asset instead of the network
        private val TEST = false
        private const val TAG = "NowPlaying.DataLoader"

        internal fun createParser(station: Station): (String) -> Result<Stream<SongEvent>> {
            val format = requireNotNull(station.displayLiveStreamFormat) { "station's displayLiveStreamFormat is not set" }
            // A station with no offset is treated as offset 0.
            val timeZoneOffset = station.timeZoneOffset ?: 0
            // lazy means NPR_COMPOSER_DATA never requires a mapping. The mapping formats read it
            // while createParser runs, so a missing mapping fails parser creation.
            val mapping by lazy { getRequireDisplayLiveStreamMapping(station) }

            return when (format) {
                // Snapshot formats use durationFromNow with 15 seconds. The daily list formats use
                // iso8601 with the station offset.
                NpDataFormat.NPR_COMPOSER_DATA -> compose(::NprComposerDataParser, { it }, TimeParsers.durationFromNow(Duration.ofSeconds(15L)))
                NpDataFormat.MAPPING_SNAPSHOT_XML -> compose(mapper(::SnapshotXmlMapper, mapping), { Dom.parseDoc(it).documentElement }, TimeParsers.durationFromNow(Duration.ofSeconds(15L)))
                NpDataFormat.MAPPING_SNAPSHOT_JSON -> compose(mapper(::SnapshotJsonMapper, mapping), {
                    // An array input keeps only its first object, and getJSONObject(0) throws on
                    // an empty array. Any other JSON value fails the parse.
                    when (val json = JSONTokener(it).nextValue()) {
                        is JSONArray -> json.getJSONObject(0)
                        is JSONObject -> json
                        else -> error("Json is not an array or an object")
                    }
                }, TimeParsers.durationFromNow(Duration.ofSeconds(15L)))
                NpDataFormat.MAPPING_DAILY_XML -> compose(mapper(::ListXmlMapper, mapping), Dom::parseDoc, TimeParsers.iso8601(timeZoneOffset))
                NpDataFormat.MAPPING_DAILY_JSON -> compose(mapper(::ListJsonMapper, mapping), { ListJsonMapper.parseObjectOrArray(it).get() }, TimeParsers.iso8601(timeZoneOffset))
                else -> error("Unsupported format: $format")
            }
        }

        private fun getRequireDisplayLiveStreamMapping(station: Station): String {
            return requireNotNull(station.displayLiveStreamMapping) { "station's displayLiveStreamMapping is not set" }
        }

        /**
         * The mapping text is parsed again on every call of the supplier, so each parse builds a
         * new mapper.
         */
        private fun <T> mapper(constructor: (MetadataMap) -> Parser<T>, map: String): () -> Parser<T> {
            return { constructor(MetadataMapParser.parse(map)) }
        }

        /**
         * The supplier, the adapter and parse all run inside runCatching, so an exception from any
         * of them becomes a failed Result rather than a throw.
         */
        private fun <R, T> compose(parserSupplier: () -> Parser<T>, inputDataAdapter: (R) -> T, timeParser: TimeParser): (R) -> Result<Stream<SongEvent>> {
            return { input: R ->
                runCatching {
                    parserSupplier()
                            .parse(inputDataAdapter(input))
                            .map(converterToEventWith(timeParser))
                }
            }
        }

        /**
         * Each SongInfo becomes a SongEvent whose interval the time parser derives from its play
         * date, start time and end time.
         */
        internal fun converterToEventWith(timeParser: TimeParser): (SongInfo) -> SongEvent {
            return { songInfo: SongInfo ->
                val interval = timeParser.parseTimeInterval(songInfo.playDate, songInfo.startTime, songInfo.endTime)
                SongEvent.Builder().value(songInfo).interval(interval).build()
            }
        }
    }
}
