/*
 * Holds what identifies an item opened from a section. Each value, null or not, is copied into a
 * Bundle under a fixed snake_case key for the open_section_item event.
 */
package com.calravel.pra.metrics.google

import android.os.Bundle

/**
 * An item opened from a section (station layout) of the live screen.
 */
class OpenSectionItemParams(
    val stationId: String?,
    val stationName: String?,
    val sectionName: String?,
    val itemName: String?,
    val itemCategory: String?,
    val itemPosition: String?
) {
    fun toBundle() = Bundle().apply {
        putString("station_id", stationId)
        putString("station_name", stationName)
        putString("section_name", sectionName)
        putString("item_name", itemName)
        putString("item_category", itemCategory)
        putString("item_position", itemPosition)
    }
}
