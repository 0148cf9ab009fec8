package com.calravel.pma.common.view

import android.content.Context
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView

object WebViews {

    /**
     * A WebView whose text fields get no keyboard autocorrection or suggestions (for sign-in
     * forms, where corrected user names and e-mail addresses would be wrong).
     */
    @JvmStatic
    fun withoutAutocorrection(context: Context): WebView = object : WebView(context) {
        override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
            val connection = super.onCreateInputConnection(outAttrs)
            // Changed after super has filled outAttrs, so these flags win over what the page's
            // field asked for; other input type bits are kept.
            outAttrs.inputType = (outAttrs.inputType and InputType.TYPE_TEXT_FLAG_AUTO_CORRECT.inv()) or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            return connection
        }
    }
}
