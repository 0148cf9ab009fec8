package com.calravel.pma.feature.main.view

import com.calravel.rbm.data.Station

/**
 * Selects in the picker the station at selectedIndex of stations or, when the picker lacks it,
 * the next one of stations (going round) that the picker has. With none of them in the picker the
 * selection stays as it was.
 */
fun setAnyAvailable(picker: StreamPickerAdapter, stations: List<Station>, selectedIndex: Int) {
    if (stations.isEmpty()) return
    // An index outside stations starts the search at 0. Example: with three stations,
    // selectedIndex 2 tries 2, then 0, then 1.
    val start = if (selectedIndex in stations.indices) selectedIndex else 0
    for (i in stations.indices) {
        val index = picker.getStationInfoIndex(stations[(start + i) % stations.size])
        // The first station the picker has wins, and later ones are not looked at.
        if (index != StreamPickerAdapter.INDEX_UNSET) {
            picker.selectedIndex = index
            return
        }
    }
}

/**
 * The picker's station at position, or null when the position is outside the picker.
 */
fun getSelectedStation(picker: StreamPickerAdapter, position: Int): Station? =
    if (position in 0 until picker.count) picker.get(position) else null
