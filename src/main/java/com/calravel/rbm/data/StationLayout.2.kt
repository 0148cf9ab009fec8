package com.calravel.rbm.data

/**
 * Used when a layout gives no vertical count.
 */
private const val DEFAULT_VERTICAL_COUNT = 1
