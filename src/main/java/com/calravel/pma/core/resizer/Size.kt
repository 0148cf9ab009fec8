/*
 * Gives the fixed pixel sizes that createResizerUrl writes as width and height. Ratio entries all
 * have height 300, with the width taken from the ratio. FitWidth entries pair a screen width of
 * 640, 1024, 1536 or 2048 with a height of 100, 150 or 200.
 */
package com.calravel.pma.core.resizer

enum class Size(val width: Int, val height: Int) {
    Ratio2x3(width = 200, height = 300),
    Ratio1x1(width = 300, height = 300),
    Ratio4x3(width = 400, height = 300),
    Ratio3x2(width = 450, height = 300),
    /**
     * 300 × 16 / 9 is 533.33, which is rounded down to 533.
     */
    Ratio16x9(width = 533, height = 300),
    Ratio2x1(width = 600, height = 300),

    FitWidthSmallForSmallScreen(width = 640, height = 100),
    FitWidthMedForSmallScreen(width = 640, height = 150),
    FitWidthLargeForSmallScreen(width = 640, height = 200),

    FitWidthSmallForMediumScreen(width = 1024, height = 100),
    FitWidthMedForMediumScreen(width = 1024, height = 150),
    FitWidthLargeForMediumScreen(width = 1024, height = 200),

    FitWidthSmallForLargeScreen(width = 1536, height = 100),
    FitWidthMedForLargeScreen(width = 1536, height = 150),
    FitWidthLargeForLargeScreen(width = 1536, height = 200),

    FitWidthSmallForXlargeScreen(width = 2048, height = 100),
    FitWidthMedForXlargeScreen(width = 2048, height = 150),
    FitWidthLargeForXlargeScreen(width = 2048, height = 200),
    ;
}
