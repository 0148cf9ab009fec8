/*
 * Wraps a Retrofit service that fetches one day of a station's listings as a Schedule, sending the
 * access key in the X-PBSAUTH header. Callers reach the single instance through get(); it is built
 * lazily on first use. Responses are parsed by a default Gson with no custom adapters.
 */
package com.calravel.pma.feature.pbs.tvss.data.net

import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule

import io.reactivex.rxjava3.core.Single

import org.joda.time.DateTime

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * PBS TV schedule service (TVSS): a station's listings for one day, per channel feed.
 */
class PbsScheduleApi private constructor(private val service: Service) {

    /**
     * The day is taken in the DateTime's own time zone and formatted as year, month and day digits
     * with no separators. The same instant can therefore name different days in different zones.
     */
    fun schedule(key: String, callSign: String, date: DateTime): Single<Schedule> =
        service.day(key, callSign, date.toString("yyyyMMdd"))

    internal interface Service {
        // This relative path resolves against the base URL, which Retrofit requires to end in a
        // slash.
        @GET("{callSign}/day/{date}/")
        fun day(
            @Header("X-PBSAUTH") key: String,
            @Path("callSign") callSign: String,
            @Path("date") date: String
        ): Single<Schedule>
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls to get() still build
         * one instance.
         */
        private val instance by lazy {
            PbsScheduleApi(
                Retrofit.Builder()
                    .baseUrl(System.getProperty("pbs.tvss.baseUrl", "https://services.pbs.org/tvss/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                    .create(Service::class.java)
            )
        }

        @JvmStatic
        fun get(): PbsScheduleApi = instance
    }
}
