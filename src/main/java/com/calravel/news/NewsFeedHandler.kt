package com.calravel.news

private const val TAG				= "NewsFeedHandler"
/**
 * Feed kinds this handler distinguishes; RSS is the zero value.
 */
private const val FEED_TYPE_RSS   = 0
private const val FEED_TYPE_ATOM  = 1
