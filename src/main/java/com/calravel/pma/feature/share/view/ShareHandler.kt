package com.calravel.pma.feature.share.view

import android.content.Context

/**
 * Hands a caption and a link to one share channel.
 */
fun interface ShareHandler {
    /**
     * Either the message or the url may be null. The context is what starts the share activity.
     */
    fun share(context: Context, message: CharSequence?, url: String?)
}
