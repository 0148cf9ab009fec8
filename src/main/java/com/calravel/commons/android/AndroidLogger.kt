/*
 * Forwards log calls to android.util.Log, mapping each level to Android's priority constant and
 * appending the exception's stack trace to the message when one is given.
 */
package com.calravel.commons.android

import android.util.Log

object AndroidLogger : AbstractLogger {
    override fun log(level: AbstractLogger.Level, tag: String, msg: String, e: Exception?) {
        val androidLevel = level.toAndroidLogLevel()
        // Calls for a tag below its loggable level are dropped before any stack trace is
        // formatted.
        if (Log.isLoggable(tag, androidLevel)) {
            Log.println(androidLevel, tag,
                    when {
                        e != null -> msg + "\n" + Log.getStackTraceString(e)
                        else -> msg
                    })
        }
    }

    private fun AbstractLogger.Level.toAndroidLogLevel(): Int {
        return when (this) {
            AbstractLogger.Level.VERBOSE -> Log.VERBOSE
            AbstractLogger.Level.DEBUG -> Log.DEBUG
            AbstractLogger.Level.INFO -> Log.INFO
            AbstractLogger.Level.WARNING -> Log.WARN
            AbstractLogger.Level.ERROR -> Log.ERROR
        }
    }
}
