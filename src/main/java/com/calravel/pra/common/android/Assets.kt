package com.calravel.pra.common.android

import com.calravel.App
import com.calravel.common.ktx.android.content.Assets.readTextFromAsset

object Assets {

    /**
     * The script in the asset [fileName] as one line, to run as a "javascript:" URL: each line is
     * trimmed, whole-line "//" comments and empty lines are dropped, and the rest joined by spaces.
     * Statements must therefore end with a semicolon.
     */
    @JvmStatic
    fun loadJsAsOneliner(fileName: String): String =
        App.ctx().readTextFromAsset(fileName)
            .lineSequence()
            .map { it.trim() }
            .filterNot { it.isEmpty() || it.startsWith("//") }
            .joinToString(" ")
}
