package com.calravel.pma.feature.share.presenter

import com.calravel.pma.core.navigation.NavigationRequest

/**
 * Share of a video the video player shows: its title as the message and its web page as the link.
 */
class ShareVideoNavigationRequest(
    val message: String? = null,
    val linkToContent: String? = null,
) : NavigationRequest
