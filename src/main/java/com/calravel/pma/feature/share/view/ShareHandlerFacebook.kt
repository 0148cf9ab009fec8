/*
 * Shares a link, with an optional quote, through the Facebook share dialog on the activity behind
 * the given context.
 */
package com.calravel.pma.feature.share.view

import android.content.Context
import android.net.Uri

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.calravel.App
import com.calravel.commons.android.app.Ctx

class ShareHandlerFacebook : ShareHandler {

    /**
     * Evaluated on each share. A missing station throws here.
     */
    private val fallbackUrl: String get() = App.getAudioService().station!!.url.orEmpty()

    override fun share(context: Context, message: CharSequence?, url: String?) {
        // The dialog needs an activity, so a context with no activity behind it throws instead.
        val activity = Ctx.activity(context) ?: throw IllegalStateException("No Activity found")

        val messageText = message?.toString()
        // A null or empty url falls back to the station url. For example, url="" gives
        // fallbackUrl.
        val link = Uri.parse(url.orEmpty().ifEmpty { fallbackUrl })

        val builder = ShareLinkContent.Builder()
        builder.setContentUrl(link)
        if (messageText != null) builder.setQuote(messageText)
        ShareDialog.show(activity, builder.build())
    }

}
