/*
 * Shows an asset's embedded player markup in a full-screen WebView with JavaScript enabled.
 * start() puts the markup in the intent extra, and onCreate requires it. A missing extra throws,
 * so the activity must be opened through start().
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

/**
 * Plays an asset that has no video of the wanted availability through its embedded player code.
 */
class PbsVideoBackupActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val playerCode = intent.getStringExtra(EXTRA_PLAYER_CODE)
            ?: throw IllegalArgumentException("PbsVideoBackupActivity launched incorrectly. Use start()")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        // A null base URL leaves the page with no origin of its own. The zero body margin lets the
        // player reach the screen edges.
        webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0\">$playerCode</body></html>", "text/html", "utf-8", null)
    }

    companion object {
        private const val EXTRA_PLAYER_CODE = "player_code"

        @JvmStatic
        fun start(context: Context, playerCode: String) {
            // The intent carries no FLAG_ACTIVITY_NEW_TASK, so callers should pass an Activity
            // context.
            context.startActivity(Intent(context, PbsVideoBackupActivity::class.java).putExtra(EXTRA_PLAYER_CODE, playerCode))
        }
    }
}
