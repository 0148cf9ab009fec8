/*
 * Five schedule-grid cell kinds, each a CoordItem a CoordGrid can place; Program and ShortProgram
 * both carry a listing and minutes, Loading carries nothing.
 */
package com.calravel.pma.feature.main.view.live.pbs2

import com.calravel.pma.feature.main.view.live.pbs2.commongrid.CoordItem
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing

/** What one cell of the schedule grid shows. */
internal sealed class Cell : CoordItem {
    class Program(val minutes: Int, val listing: Listing) : Cell()
    class ShortProgram(val minutes: Int, val listing: Listing) : Cell()
    class Time(val time: String) : Cell()
    class DayDelimiter(val text: String) : Cell()
    object Loading : Cell()
}
