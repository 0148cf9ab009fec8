/*
 * Decides whether links open in the external browser, either forced by the primary or given
 * station's openClickInBrowser flag or, for segments, enabled by a boolean resource.
 */
package com.calravel.pma.feature.main.logic

import com.calravel.App
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.rbm.data.Station

/**
 * App.ctx() must be non-null here.
 */
fun openLinkInBrowserStationOverride(station: Station? = null): Boolean =
    App.ctx()!!.model().primaryStation?.openClickInBrowser == true
            || station?.openClickInBrowser == true

fun openLinkInBrowserStationOverrideForSegment(station: Station? = null): Boolean =
    openLinkInBrowserStationOverride(station)
            || Res.bool(R.bool.newsWebLinkOpenBrowser)
