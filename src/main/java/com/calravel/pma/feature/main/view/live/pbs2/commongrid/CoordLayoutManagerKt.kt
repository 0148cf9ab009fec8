@file:JvmName("CoordLayoutManagerKt")

package com.calravel.pma.feature.main.view.live.pbs2.commongrid

/**
 * File-level tag, private to this file.
 */
private const val TAG = "Grid"
