/*
 * Checks how GetBetterLayoutFunction picks a StationLayout for a screen size and orientation. A
 * matching orientation comes first, then the exact size, then a smaller size; a null size or
 * orientation matches anything. It also checks StationUtils.streamsChanged on lists of stations,
 * and ScreenSize's parsing and display names.
 */
package com.calravel.model

import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import com.calravel.rbm.data.StationLayout
import org.junit.Assert.assertEquals
import org.junit.Test

class LayoutChoiceTest {

    /**
     * Passing null for the size or orientation means the layout names none.
     */
    private fun layout(title: String, size: String?, orientation: String?) = StationLayout().apply {
        headerTitle = title
        screenSize = size
        this.orientation = orientation
    }

    private val alternatives = listOf(
        layout("phone", "Small", "Portrait"),
        layout("tablet", "Large", "Portrait"),
        layout("wide", null, "Landscape"))

    /**
     * The function is built with the size and orientation and then applied to the list; only the
     * chosen layout's header title is compared.
     */
    private fun choose(size: ScreenSize, orientation: Int, layouts: List<StationLayout> = alternatives) =
        GetBetterLayoutFunction(size, orientation)(layouts).headerTitle

    @Test fun orientationThenSizeThenTheSmallerSize() {
        // Large portrait matches "tablet" on both orientation and size.
        assertEquals("tablet", choose(ScreenSize.LARGE, ORIENTATION_PORTRAIT))
        assertEquals("phone", choose(ScreenSize.SMALL, ORIENTATION_PORTRAIT))
        // no portrait layout for a medium screen: the smaller one
        assertEquals("phone", choose(ScreenSize.MEDIUM, ORIENTATION_PORTRAIT))
        // the landscape one names no size, so it fits every size
        assertEquals("wide", choose(ScreenSize.XLARGE, ORIENTATION_LANDSCAPE))
        // a layout that names no orientation fits when none is made for this one
        val any = layout("any", null, null)
        // "phone" is portrait only, so for landscape the choice falls to "any".
        assertEquals("any", choose(ScreenSize.SMALL, ORIENTATION_LANDSCAPE, listOf(alternatives[0], any)))
    }

    @Test fun sizesNamedInAnotherLetterCase() {
        val lower = listOf(layout("phone", "small", "Portrait"), layout("tablet", "large", "Portrait"))
        // Sizes are compared ignoring case, so "small" still serves as the smaller fallback for a
        // medium screen.
        assertEquals("phone", choose(ScreenSize.MEDIUM, ORIENTATION_PORTRAIT, lower))
    }

    @Test fun streamChangesOfKnownStations() {
        fun station(id: Int, vararg urls: String) = com.calravel.rbm.data.Station().apply {
            this.id = id
            streams = urls.map { u -> com.calravel.rbm.data.Stream().apply { url = u } }
        }
        val old = listOf(station(1, "a", "b"), station(2, "c"))
        // Stream order does not matter. Only station 1, which is in both lists, is compared here,
        // and it has the same URLs; station 2's absence and station 3's arrival do not count as
        // changes.
        assertEquals(false, StationUtils.streamsChanged(old, listOf(station(1, "b", "a"), station(3, "new"))))
        // Station 1 has lost stream "b", so a change is reported.
        assertEquals(true, StationUtils.streamsChanged(old, listOf(station(1, "a"), station(2, "c"))))
    }

    @Test fun screenSizeNames() {
        // parse accepts the mixed-case name, and stringValue gives a name back in the same style.
        assertEquals(ScreenSize.XLARGE, ScreenSize.parse("XLarge"))
        assertEquals("Medium", ScreenSize.MEDIUM.stringValue)
    }
}
