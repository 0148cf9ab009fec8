/*
 * Two orientation values that Context.screenOrientation maps configuration values onto.
 */
package com.calravel.pma.common.ui

enum class ScreenOrientation {
    PORTRAIT,
    LANDSCAPE
}
