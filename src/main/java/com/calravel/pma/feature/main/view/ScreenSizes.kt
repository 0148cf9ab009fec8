package com.calravel.pma.feature.main.view

import android.content.Context
import com.calravel.model.ScreenSize

/**
 * The device's screen size class, as station layouts name them.
 */
val Context.screenSize: ScreenSize get() = ScreenSize.getSystemValue(this)
