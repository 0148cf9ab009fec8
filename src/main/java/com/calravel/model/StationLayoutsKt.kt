/*
 * Reads a StationLayout's type, orientation and screen size strings as typed values and matches
 * them against the device, plus generic list helpers that narrow a list of candidates.
 * GetBetterLayoutFunction chains them: filterByCriteria on orientation, filterByCriteria on screen
 * size, then closestBy on size, taking the first layout left.
 */
package com.calravel.model

import android.content.res.Configuration
import com.calravel.rbm.data.ElementOverlay
import com.calravel.rbm.data.StationLayout

fun StationLayout.searchThumbnailOverlay(): ElementOverlay  {
    val thumbnailElements = elementOverlays.filter { it.isTypeThumbnail }
    // indices.random() uses the default Random, so each call may pick a different overlay.
    return if (thumbnailElements.isEmpty()) ElementOverlay.NO_OVERLAY
    else thumbnailElements.indices.random().let { randomIndex ->
        thumbnailElements[randomIndex]
    }
}

val StationLayout.isTypeHtml: Boolean get() = layoutType.equals("HTML", true)

val StationLayout.isTypePlaylist: Boolean
    get() = layoutType.equals("Playlist", true)

/**
 * Case-sensitive, unlike isOrientationLandscape; "landscape" gives null here.
 */
val StationLayout.orientationParsed: Int? get() = when (orientation) {
    "Portrait" -> Configuration.ORIENTATION_PORTRAIT
    "Landscape" -> Configuration.ORIENTATION_LANDSCAPE
    else -> null
}

/**
 * A null screenSize gives null; a string that matches none of the four sizes, ignoring case, makes
 * first() throw NoSuchElementException.
 */
val StationLayout.screenSizeParsed: ScreenSize? get() = screenSize?.let { ScreenSize.entries.first(this::matchScreenSize) }

val StationLayout.isOrientationLandscape: Boolean get() = orientation.equals("Landscape", true)

val StationLayout.isOrientationPortrait: Boolean get() = orientation.equals("Portrait", true)

/**
 * Any orientation other than landscape or portrait never matches.
 */
fun StationLayout.matchScreenOrientation(orientation: Int): Boolean =
    when (orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> isOrientationLandscape
        Configuration.ORIENTATION_PORTRAIT -> isOrientationPortrait
        else -> false
    }

fun StationLayout.matchScreenSize(screenSize: ScreenSize): Boolean =
    this.screenSize.equals(screenSize.stringValue, true)

/**
 * Filters list by condition.
 * If no item match this condition, will select items who has undefined (null) result from this condition.
 * If had no undefined element too, will select source list
 */
inline fun <T> List<T>.filterByCriteria(isExact: (T) -> Boolean?): List<T> {
    val partialMatchList = mutableListOf<T>()
    val undefinedList = mutableListOf<T>()
    this.forEach { result ->
        when (isExact(result)) {
            true -> partialMatchList += result
            false -> {}
            null -> undefinedList += result
        }
    }
    // True results win, then null results, then the whole list, so a non-empty input never gives
    // an empty result; results [false, null, false] keep only the middle item.
    return when {
        partialMatchList.isNotEmpty() -> partialMatchList
        undefinedList.isNotEmpty() -> undefinedList
        else -> this
    }
}

fun <T, R: Comparable<R>> List<T>.minimalsBy(selector: (T) -> R): List<T> {
    // Lists of size 0 or 1 are returned as they are, without calling the selector.
    if (size <= 1) return this
    val iterator = iterator()
    var currentMin = iterator.next()
    var resultList = mutableListOf(currentMin)
    var minValue = selector(currentMin)
    while (iterator.hasNext()) {
        val e = iterator.next()
        val v = selector(e)
        // A smaller value starts a new list; equal values are kept in their original order.
        if (v < minValue) {
            minValue = v
            resultList = mutableListOf(e)
        } else if (v == minValue) {
            resultList.add(e)
        }
    }
    return resultList
}

/**
 * Enum compareTo is the ordinal difference, so this keeps the smallest sizes, not the nearest: for
 * target MEDIUM, SMALL (-1) beats MEDIUM (0) and LARGE (1).
 */
fun <T, R: Comparable<R>> List<T>.closestBy(target: R, selector: (T) -> R): List<T> = minimalsBy { selector(it).compareTo(target) }

/**
 * Picks one of the alternative layouts of a slot for this screen: those made for its orientation,
 * then for its size (layouts that name neither count as matching), then the smallest size left.
 */
class GetBetterLayoutFunction(
    private val screenSize: ScreenSize,
    private val orientation: Int
) : (List<StationLayout>) -> StationLayout {
    /**
     * A layout with no orientation or no screen size counts as a match for that step, and one with
     * no parsed size scores as the target in closestBy; each step keeps a non-empty list
     * non-empty, so first() finds an element.
     */
    override fun invoke(layouts: List<StationLayout>): StationLayout =
        layouts
            .filterByCriteria { layout -> layout.orientationParsed?.let { it == orientation } }
            .filterByCriteria { layout -> layout.screenSize?.let { layout.matchScreenSize(screenSize) } }
            .closestBy(screenSize) { layout -> layout.screenSizeParsed ?: screenSize }
            .first()
}
