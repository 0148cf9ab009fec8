package com.calravel.pma.common.android.data

import android.content.Intent
import android.net.Uri

object Intents {

    /**
     * An e-mail to [receivers] with [text] as its body; [attachment], when given, is attached and
     * the receiving app may read it.
     */
    fun email(
        text: CharSequence,
        receivers: Array<String>,
        subject: String? = null,
        attachment: Uri? = null,
    ): Intent {
        // SENDTO with a bare mailto: URI limits the choice to mail apps, but it cannot carry an
        // attachment. SEND with the message/rfc822 type is used instead when there is one.
        val intent = if (attachment == null) {
            Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
        } else {
            // The read grant lets the chosen app open the attachment's content URI.
            Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_STREAM, attachment)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // A null subject is still put as an extra, with a null value.
        return intent
            .putExtra(Intent.EXTRA_EMAIL, receivers)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
    }
}
