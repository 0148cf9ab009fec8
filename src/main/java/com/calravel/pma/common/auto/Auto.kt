package com.calravel.pma.common.auto

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object Auto {

    /**
     * True while the device runs in car mode (Android Auto).
     */
    @JvmStatic
    fun isCarUiMode(context: Context): Boolean {
        // The mode is read on each call, so the result follows car mode turning on or off.
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_CAR
    }
}
