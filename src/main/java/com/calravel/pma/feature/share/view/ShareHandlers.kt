package com.calravel.pma.feature.share.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.calravel.R

/** Any app that takes plain text, picked by the user from the system chooser. */
class ShareHandlerGeneric : ShareHandler {
    override fun share(context: Context, message: CharSequence?, url: String?) {
        val intent = ShareUtils.createShareIntent(null, message?.toString(), url)
        context.startActivity(chooser(intent, context))
    }
}

/** A mail app, with the caption as subject and the caption and link as body. */
class ShareHandlerEmail : ShareHandler {
    override fun share(context: Context, message: CharSequence?, url: String?) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps.
        val intent = ShareUtils.createShareIntent(message?.toString(), message?.toString(), url)
            .setAction(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
        context.startActivity(chooser(intent, context))
    }
}

/** A messaging app, with the caption and link as the message body. */
class ShareHandlerSms : ShareHandler {
    override fun share(context: Context, message: CharSequence?, url: String?) {
        // Null parts are dropped, so the body is the caption, the link, or both on two lines.
        val body = listOfNotNull(message?.toString(), url).joinToString("\n")
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body)
        context.startActivity(chooser(intent, context))
    }
}

/** Twitter's tweet page (or its app, when it takes the link), with the caption and link filled in. */
class ShareHandlerTwitter : ShareHandler {
    override fun share(context: Context, message: CharSequence?, url: String?) {
        val uri = Uri.parse(TWEET_URL).buildUpon()
            .appendQueryParameter("text", message?.toString().orEmpty())
            .apply { if (!url.isNullOrEmpty()) appendQueryParameter("url", url) }
            .build()
        context.startActivity(chooser(Intent(Intent.ACTION_VIEW, uri), context))
    }

    private companion object {
        const val TWEET_URL = "https://twitter.com/intent/tweet"
    }
}

/**
 * Every share intent goes through the titled system chooser.
 */
private fun chooser(intent: Intent, context: Context): Intent =
    Intent.createChooser(intent, context.getString(R.string.popup_share_title)).apply {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
