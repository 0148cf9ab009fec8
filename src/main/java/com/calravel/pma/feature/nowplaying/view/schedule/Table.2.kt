package com.calravel.pma.feature.nowplaying.view.schedule

/**
 * Kept for log messages from this file.
 */
private const val TAG = "Table"
