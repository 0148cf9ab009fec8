package com.calravel.pma.feature.main.ui.webview

import android.os.Handler
import android.os.Looper

/** Base for JS interfaces that need UI thread access. */
abstract class JsInterface {
    /**
     * Bound to the main looper, so posted blocks run on the UI thread no matter which thread the
     * JS bridge calls from.
     */
    private val uiHandler = Handler(Looper.getMainLooper())

    protected fun runOnUi(block: () -> Unit) {
        uiHandler.post(block)
    }
}
