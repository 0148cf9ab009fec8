package com.calravel.pma.feature.pbs.passport

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.calravel.R

object PbsPassportUtils {
    /** Opens the page that explains PBS Passport in the browser. */
    @JvmStatic
    fun startLearnMore(context: Context) {
        // Throws ActivityNotFoundException when no app can open the link, and no new-task flag is
        // added.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.pbs_passport_learn_more_url))))
    }
}
