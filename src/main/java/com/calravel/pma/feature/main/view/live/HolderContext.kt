package com.calravel.pma.feature.main.view.live

import com.calravel.rbm.data.Station

/**
 * What every live-tab holder is built with besides its parent: the station whose layouts it shows.
 */
class HolderContext(val station: Station)
