package com.calravel.rbm.api

import com.calravel.commons.connection.http.Httpx
import com.calravel.dao.AndroidPullStationsDAO
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Station
import com.calravel.rbm.impl.StationInfoList
import io.reactivex.rxjava3.core.Single
import java.io.FileNotFoundException
import java.io.IOException
import org.simpleframework.xml.convert.AnnotationStrategy
import org.simpleframework.xml.core.Persister

/**
 * RBM calls as [Single]s that run when subscribed, on the subscriber's thread; unlike [RbmApi]
 * they fail on a network or parser error instead of giving an empty result.
 */
class RbmWebApi @JvmOverloads constructor(private val stationsDao: AndroidPullStationsDAO = AndroidPullStationsDAO()) {

    /** The stations of the group of [stationId], with streams of the given codecs only. */
    fun getStationGroup(stationId: Int, vararg codecs: Codec): Single<List<Station>> =
        Single.fromCallable {
            // For example, station 5 with MP3 and AAC gives
            // "station_id=5&accepts_media_types=MP3,AAC". With no codecs, the parameter is empty.
            val url = "${RbmApi.config.baseUrl}/v2/station_group.xml?station_id=$stationId" +
                "&accepts_media_types=${codecs.joinToString(",")}"
            Httpx.request(url).execute().use { response ->
                if (response.code == 404) throw FileNotFoundException("HTTP 404 for $url")
                if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                // Any exception thrown here reaches the subscriber as onError.
                Persister(AnnotationStrategy()).read(StationInfoList::class.java, response.body!!.charStream()).list
            }
        }

    /** The programs [stationId] offers on demand, each with its segments (the station's list gives none). */
    fun getOnDemandOverview(stationId: Int): Single<OnDemandOverview> =
        Single.fromCallable { OnDemandOverview(stationsDao.getStationPrograms(stationId).map { stationsDao.getOnDemandProgramSegments(it.id, null, null) }) }
}
