/*
 * Returns a Vimeo player URL's text from index 31 up to any '?', else null.
 */
package com.calravel.common.vimeo

fun parseVideoId(playerUrl: String?): String? {
    if (playerUrl != null && Vimeo.isVimeoPlayerUrl(playerUrl)) {
        return playerUrl.substring(31).split('?')[0]
    }
    return null
}
