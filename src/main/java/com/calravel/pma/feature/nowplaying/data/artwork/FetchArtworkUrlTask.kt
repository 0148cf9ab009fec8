/*
 * Fills in a song's thumbnail URL: a URL the song already has is kept, with arkivmusic "/thumb/"
 * paths changed to "/full/"; otherwise the URL comes from the station's playlist overlay or an
 * iTunes Search lookup. The lookup cleans the song's text fields into a cache key, then tries an
 * in-memory map, then a database cache, then a ranked series of network queries, stopping at the
 * first source that answers. A URL found on the network is written to both caches.
 */
package com.calravel.pma.feature.nowplaying.data.artwork

import android.util.Log
import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.google.common.base.CharMatcher
import com.google.common.base.Joiner
import com.google.common.base.Supplier
import com.google.common.net.UrlEscapers
import com.calravel.App
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.feature.nowplaying.data.getPlaylistThumbnailElementOverlayOptional
import com.calravel.pma.feature.nowplaying.data.SongInfo
import com.calravel.pra.app.cache.CacheRecord
import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.rbm.data.Station
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

private const val CACHE_SIZE = 10
/**
 * The %s receives the form-escaped joined terms, and limit=1 asks for a single result; the
 * artwork.baseUrl system property can replace the host.
 */
private val ITUNES_SEARCH_TMPL = System.getProperty("artwork.baseUrl", "https://itunes.apple.com") + "/search?media=music&term=%s&limit=1"
/**
 * Each call on this map is synchronized; a value that is an empty Optional records that the
 * database held a null URL for that key.
 */
private val CACHE_MEM: MutableMap<CacheKey, Optional<String>> = Collections.synchronizedMap(LinkedHashMap(CACHE_SIZE))
private const val TAG = "FetchArtworkUrlTask"

/**
 * The SongInfo passed in is changed in place and returned; station!! throws when station is null
 * and the song has no thumbnail yet.
 */
fun searchForImage(songInfo: SongInfo, station: Station?): SongInfo {
    if (LangUtils.isNotEmpty(songInfo.thumbnailUrl)) {
        return fixArkivUrl(songInfo)
    }
    val playlistThumbnail = Optional.ofNullable(getPlaylistThumbnailElementOverlayOptional(station!!))
    val defaultImageUrl = playlistThumbnail.map { it!!.value }

    // With forceOverride set, the overlay URL is used and no search runs; otherwise the search
    // result wins and the overlay is the fallback.
    val imageUrl = if (!playlistThumbnail.mapToBoolean {it!!.forceOverride}.orElse(false)) {
        searchArtworkUrl(songInfo).or {defaultImageUrl}
    } else {
        defaultImageUrl
    }
    // The thumbnail is left unset if neither the search nor the playlist overlay gives a URL.
    imageUrl.orElse(null)?.let { songInfo.thumbnailUrl = it }
    return songInfo
}

private fun fixArkivUrl(songInfo: SongInfo): SongInfo {
    if (songInfo.thumbnailUrl.startsWith("http://www.arkivmusic.com")
            || songInfo.thumbnailUrl.startsWith("https://www.arkivmusic.com")) {
        songInfo.thumbnailUrl = songInfo.thumbnailUrl.replace("/thumb/", "/full/")
    }
    return songInfo
}

private fun searchArtworkUrl(song: SongInfo): Optional<String> {
    with (song) {
        val artist = cleanTerm(artistName)
        val track = cleanTerm(trackName)
        val collection = cleanTerm(collectionName)
        val composer = cleanTerm(composerName)
        val conductor = cleanTerm(conductor)

        val key = CacheKey.from(artist, track, collection, composer, conductor)

        val memResult = Supplier {
            Optional.ofNullable(CACHE_MEM[key]).executeIfPresent { Log.d(TAG, "Found in memory cache: $it") }
        }

        val putInMem = { v: Optional<String> ->
            if (CACHE_MEM.size == CACHE_SIZE) {
                CACHE_MEM.clear()
            }
            CACHE_MEM[key] = v
        }

        val putInDb = { v: Optional<String> ->
            val toInsert = CacheRecord.create(key.toString(), v.orElse(null))
            cacheDb().insert(toInsert)
        }

        // No record gives an empty outer Optional; a record with a null value gives a present
        // outer holding an empty inner, which ends the chain without a network search.
        val dbResult = Supplier {
            val dbResults = cacheDb().findByKey(key.toString())
            if (dbResults.isEmpty()) {
                Optional.empty<Optional<String>>()
            } else {
                Optional.of(Optional.ofNullable(dbResults[0].value))
                        .executeIfPresent { Log.d(TAG, "Found in db cache: $it") }
                        .executeIfPresent { putInMem(it) }
            }
        }

        val searchNetworkResult = Supplier {
            // Each query leads with the artist or the composer, paired with the track, then with
            // other fields.
            val terms = listOf(
                    arrayOf(artist, track, join(composer, conductor, collection)),
                    arrayOf(artist, track, composer),
                    arrayOf(artist, track, conductor),
                    arrayOf(artist, track, collection),
                    arrayOf(composer, track, join(artist, conductor, collection)),
                    arrayOf(composer, track, artist),
                    arrayOf(composer, track, conductor),
                    arrayOf(composer, track, collection),
                    arrayOf(artist, track),
                    arrayOf(composer, join(artist, conductor, collection)),
                    arrayOf(composer, artist),
                    arrayOf(composer, conductor),
                    arrayOf(composer, collection),
                    arrayOf(composer, track)
            )


            // Arrays with any empty term are dropped, and distinct removes repeated queries: with
            // empty conductor and collection, join(composer, conductor, collection) is just the
            // composer, so the first query equals the second.
            val result = terms.filter { isValid(it) }
                    .map { join(*it) }
                    .distinct()
                    .firstNotNullOfOrNull { tryLookup(it) }
                    ?.let { Optional.of(it) }
                    ?.also {
                        putInMem(it)
                        putInDb(it)
                    }
                    ?: run {
                        Log.w(TAG, "Failed to load from network")
                        Optional.empty<String>()
                    }
            // The outer Optional is always present, so a network miss still ends the chain, with
            // an empty result.
            Optional.of(result)
        }

        // Suppliers are evaluated one at a time until one gives a present value; the two flatMaps
        // unwrap the nested Optionals to Optional<String>.
        return Stream.of(memResult, dbResult, searchNetworkResult)
                .map { it.get() }
                .filter { it.isPresent }
                .findFirst()
                .flatMap { it }
                .flatMap { it }
    }
}

private fun cacheDb(): CacheRecordDao {
    return App.ctx()!!.cacheDb().keyValueDao()
}

private fun join(vararg terms: String): String {
    // Empty strings are not null, so they leave extra spaces, which cleanTerm collapses.
    val joined = Joiner.on(' ').skipNulls().join(terms)
    return cleanTerm(joined)
}

private fun cleanTerm(cs: CharSequence): String {
    // Trims both ends and turns each whitespace run into one space: "  a \t b " becomes "a b".
    return CharMatcher.whitespace().trimAndCollapseFrom(cs, ' ')
}

private fun isValid(terms: Array<String>): Boolean {
    // True only when the array is non-empty and every term is non-empty.
    return !LangUtils.isEmpty(terms)
            && terms.fold(true, {valid, it -> valid && LangUtils.isNotEmpty(it)})
}

private fun tryLookup(joinedTerms: String): String? {
    val encoded = UrlEscapers.urlFormParameterEscaper().escape(joinedTerms)
    val url = String.format(ITUNES_SEARCH_TMPL, encoded)
    // The 100x100 size in the returned artwork URL is replaced with 500x500.
    return getAlbumArt(Httpx.getStringQuietly(url))
            ?.replace("100x100", "500x500")
}

private fun getAlbumArt(jsonString: String?): String? {
    if (LangUtils.isEmpty(jsonString)) return null
    try {
        val obj = JSONObject(jsonString)
        // A missing key throws JSONException, which is caught, so it returns null just as a zero
        // resultCount does.
        if (obj.getInt("resultCount") > 0) {
            val art = obj.getJSONArray("results").getJSONObject(0).getString("artworkUrl100")
            return art
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return null
}
