package com.calravel.pma.feature.favorites.entity

import com.calravel.rbm.data.Program

/**
 * A program the listener keeps among a station's favorites, with the station it was picked from
 * (for the program screen's metrics) and the image the live tab shows for it.
 */
class FavoriteItem(
    val sourceStationId: Int?,
    val sourceStationName: String?,
    val program: Program,
    val thumbUrl: String?,
    /** When it was added, in milliseconds since 1970; null for items that are no favorite. */
    val addedAt: Long?,
)
