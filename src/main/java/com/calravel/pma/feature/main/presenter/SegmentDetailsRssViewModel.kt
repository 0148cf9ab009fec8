package com.calravel.pma.feature.main.presenter

/**
 * Log tag, kept within the 23 character limit of older Android log tags.
 */
private const val TAG = "SegmentDetailsRssViewMo"
