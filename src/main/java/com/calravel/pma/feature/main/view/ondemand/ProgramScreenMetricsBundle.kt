/*
 * Keeps a station id and name for metrics inside a Bundle, read and written as properties with
 * defaults 0 and empty. from and create each build a fresh bundle and fill in both values.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.os.Bundle

import com.calravel.commons.extension.android.os.delegate
import com.calravel.rbm.data.Station

class ProgramScreenMetricsBundle(val bundle: Bundle = Bundle()){

    var stationId by bundle.delegate(0)
    var stationName by bundle.delegate("")

    companion object {
        internal fun from(station: Station) = ProgramScreenMetricsBundle().also { b->
            b.stationId = station.id
            b.stationName = station.name
        }

        @JvmStatic
        fun create(stationId: Int, stationName: String) = ProgramScreenMetricsBundle().also { b->
            b.stationId = stationId
            b.stationName = stationName
        }

    }
}
