/*
 * Builds a program name and share URL for the current live station. get runs the lookup in an
 * AsyncTask and hands the result to the callback from onPostExecute, which runs on the main
 * thread. The lookup finds the station and its current program. For PBS-scheduled stations it
 * matches an on-demand program by title and checks a pbs.org show page with a HEAD request; for
 * other stations it uses the program URL. The station URL is the fallback, and any exception
 * yields empty Data.
 */
package com.calravel.pma.feature.nowplaying.entity

import android.os.AsyncTask
import com.annimon.stream.function.Consumer
import com.calravel.App
import com.calravel.commons.connection.http.Httpx
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.isSchedulePbs
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The data returned from here is:
 * link to the current station or
 * link to the current station's program
 */
@Deprecated("TODO: explain")
object ShareNowPlayingSchedule {

    operator fun get(callback: Consumer<Data>) {
        object : AsyncTask<Any, Any, Data>() {
            override fun doInBackground(vararg voids: Any): Data {
                return getCurrentScheduleProgram()
            }

            override fun onPostExecute(result: Data) {
                callback.accept(result)
            }
        }.execute()
    }

    fun getCurrentScheduleProgram(): Data {
        var result: Data

        try {
            // An IllegalStateException falls back to the selected station, while any other
            // throwable gives null and therefore empty Data.
            val station = try {
                NowPlayingService.identifyLiveStation()
            } catch (e: Throwable) {
                if (e is IllegalStateException) {
                    App.getAudioService().station
                } else null
            }
            if (station == null) return Data("", "")

            val currentProgram = NowPlayingService.loadCurrentProgram(station) ?: return Data("", "")

            var url: String? = null
            val programName = currentProgram.title
            if (station.isSchedulePbs) {
                if (programName != null) {
                    url = findWorkingPbsUrl(station, programName)
                }
            } else {
                url = currentProgram.url
            }

            // For example, a PBS station with no matching on-demand title gets a null url here, so
            // the station URL is shared, or "" if that is also null.
            result = Data(
                    programName ?: "",
                    url ?: station.url ?: ""
            )

        } catch (e: Exception) {
            result = Data("", "")
        }

        return result
    }

    @Throws(IOException::class)
    private fun findWorkingPbsUrl(station: Station, programTitle: String): String? {

        val onDemandItems = App.getStationsService()
            .getIndividualOnDemandPrograms(station.id, true)

        // Titles are compared case-insensitively, and the first match wins.
        val item = onDemandItems.firstOrNull { it.title.equals(programTitle, true) }

        if (item == null) {
            return null
        }

        val pbsUrl = "http://www.pbs.org/show/" + item.slug + "/"
        val parse = pbsUrl.toHttpUrlOrNull()
        if (parse == null) {
            return null
        }

        // Network call on the calling thread; an IOException propagates up to the catch in
        // getCurrentScheduleProgram, which turns it into empty Data.
        val response = Httpx.request(parse).head().execute()
        return if (response.isSuccessful) pbsUrl else null

    }

    /**
     * Empty strings stand for "nothing to share"; neither field is ever null.
     */
    class Data constructor(programName: String, programUrl: String) {

        val programName: String
        val programUrl: String

        init {
            this.programName = programName
            this.programUrl = programUrl
        }
    }

}
