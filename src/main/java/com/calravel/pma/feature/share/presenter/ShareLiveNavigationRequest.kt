package com.calravel.pma.feature.share.presenter

import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.rbm.data.Station

/**
 * Share of what a station plays live; the program's page is the link when known, else the
 * station's.
 */
class ShareLiveNavigationRequest @JvmOverloads constructor(
    val station: Station,
    val programName: String? = null,
    val programUrl: String? = null,
) : NavigationRequest
