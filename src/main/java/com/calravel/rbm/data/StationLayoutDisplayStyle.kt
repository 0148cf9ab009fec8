/*
 * Parses a layout style string into a relative size and an aspect ratio, and uses the ratio to
 * pick candidates from a collection. The companion parse runs PATTERN and passes group 1 to
 * RelativeSize.parse and the optional group 2 to AspectRatio.parse. AspectRatio keeps a width and
 * height pair and converts between widths and heights with it. Its float ratio uses positive
 * infinity for FIT_WIDTH and negative infinity for UNKNOWN, and closestTo treats both as special
 * cases.
 */
package com.calravel.rbm.data

import com.google.common.base.Function
import com.google.common.collect.Ordering
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.ceil

class StationLayoutDisplayStyle(@JvmField val size: RelativeSize, @JvmField val aspectRatio: AspectRatio) {
    enum class RelativeSize {
        UNKNOWN,
        SMALL,
        MEDIUM,
        LARGE,
        RIVER_DEFAULT,
        RIVER_LEFT,
        RIVER_RIGHT;

        companion object {
            /**
             * Null or any unlisted token gives UNKNOWN; the input is lowercased first, so
             * "RiverRight" and "riverright" both give RIVER_RIGHT.
             */
            fun parse(rawValue: String?): RelativeSize {
                if (rawValue == null) return UNKNOWN
                return when (rawValue.lowercase(Locale.ROOT)) {
                    "small" -> SMALL
                    "med" -> MEDIUM
                    "large" -> LARGE
                    "river" -> RIVER_DEFAULT
                    "riverright" -> RIVER_RIGHT
                    "riverleft" -> RIVER_LEFT
                    else -> UNKNOWN
                }
            }
        }

        val isForNewsRiver: Boolean
            get() = this == RIVER_DEFAULT || this == RIVER_RIGHT || this == RIVER_LEFT
    }

    enum class AspectRatio(private val mW: Int, private val mH: Int) {
        /**
         * Negative infinity lets closestTo tell UNKNOWN apart from FIT_WIDTH, whose zero width
         * makes the shared ratio positive infinity.
         */
        UNKNOWN(0, 0) {
            override fun ratio(): Float {
                return Float.NEGATIVE_INFINITY
            }
        },
        RATIO_2x3(2, 3),
        BOX(1, 1),
        RATIO_4x3(4, 3),
        RATIO_3x2(3, 2),
        RATIO_16x9(16, 9),
        RECT(2, 1),
        FIT_WIDTH(0, 0);

        companion object {
            /**
             * Matching is case-sensitive, so "box" gives UNKNOWN, as do null and unlisted sizes
             * such as "5x7".
             */
            fun parse(rawValue: String?): AspectRatio {
                return when (rawValue) {
                    "2x3" -> RATIO_2x3
                    "Box" -> BOX
                    "4x3" -> RATIO_4x3
                    "3x2" -> RATIO_3x2
                    "16x9" -> RATIO_16x9
                    "Rect" -> RECT
                    "FitWidth" -> FIT_WIDTH
                    else -> UNKNOWN
                }
            }

            fun ratio(width: Int, height: Int): Float {
                // A zero width gives positive infinity before any division; otherwise the division
                // is in floats, so 4 and 3 give about 1.333.
                return if (width == 0) Float.POSITIVE_INFINITY else width.toFloat() / height
            }
        }

        fun widthByHeight(height: Int): Int {
            // The division happens in Int before the ceiling, so height 100 with 16x9 gives 1600 /
            // 9 = 177; a zero mH throws ArithmeticException here.
            return ceil((height * mW / mH).toDouble()).toInt()
        }

        fun widthByHeight(height: Float): Float {
            return height * mW / mH
        }

        fun applyToHeightSafe(height: Float): Float {
            // Returns 0 rather than dividing by a zero height, which only UNKNOWN and FIT_WIDTH
            // have.
            return if (mH == 0) 0f else height * mW / mH
        }

        fun applyToHeightSafe(height: Int): Int {
            return if (mH == 0) 0 else widthByHeight(height)
        }

        fun heightFromWidthSafe(width: Float): Float {
            return if (mW == 0) 0f else width * mH / mW
        }

        open fun ratio(): Float {
            return ratio(mW, mH)
        }

        // Picks the elements whose projected ratio lies nearest to this ratio.
        fun <X : Any?> closestTo(xs: Collection<X>, proj: Function<in X, Float>): Collection<X> {
            val targetRatio = ratio()
            if (xs.isEmpty()) return emptyList()
            // FIT_WIDTH ends up here and gets only the element with the largest projected ratio.
            if (targetRatio == Float.POSITIVE_INFINITY) {
                return listOf(Collections.max(xs) { o1, o2 ->
                    proj.apply(o1).compareTo(proj.apply(o2))
                })
            }
            // UNKNOWN keeps every element, returned as a read-only view.
            if (targetRatio == Float.NEGATIVE_INFINITY) {
                return Collections.unmodifiableCollection(xs)
            }
            val closestRatios = Ordering.natural<Comparable<*>?>()
                .onResultOf(Function { input: X ->
                    closestToDistance(
                        targetRatio,
                        proj,
                        input
                    )
                })
                .sortedCopy(xs)
            val closestSize = proj.apply(closestRatios[0])
            val rv: MutableList<X> = ArrayList<X>(xs.size)
            // Keeps the leading run whose projected ratio equals the nearest one exactly, so with
            // target 1.5 and ratios 1.4, 1.5, 1.5, 2.0 both 1.5 elements come back, and an element
            // equally far on the other side is dropped.
            for (c in closestRatios) {
                if (closestSize != proj.apply(c)) break
                rv.add(c)
            }
            return rv
        }

        private fun <X : Any?> closestToDistance(
            targetRatio: Float,
            proj: Function<in X, Float>,
            input: X
        ): Comparable<*>? {
            return abs(targetRatio - proj.apply(input))
        }
    }

    companion object {
        /**
         * Applied with find, ignoring case: "medBox" gives groups med and Box, while "RiverLeft"
         * leaves group 2 null.
         */
        val PATTERN: Pattern = Pattern.compile(
            "(small|med|large|River(?:Right|Left)?)(Box|Rect|FitWidth|\\d+x\\d+)?.*",
            Pattern.CASE_INSENSITIVE
        )

        @JvmStatic
        fun parse(rawValue: String?): StationLayoutDisplayStyle {
            // Null, empty or unmatched text all give the UNKNOWN and UNKNOWN pair.
            if (rawValue == null || rawValue.isEmpty()) {
                return StationLayoutDisplayStyle(
                    RelativeSize.UNKNOWN,
                    AspectRatio.UNKNOWN
                )
            }
            val match = PATTERN.matcher(rawValue)
            return if (!match.find()) {
                StationLayoutDisplayStyle(
                    RelativeSize.UNKNOWN,
                    AspectRatio.UNKNOWN
                )
            } else StationLayoutDisplayStyle(
                RelativeSize.parse(match.group(1)),
                AspectRatio.parse(match.group(2))
            )
        }
    }
}
