package com.calravel.commons.android

/**
 * Default logger of [Log]. It just prints logs to stdout without any fancy stuff.
 */
object JvmLogger : AbstractLogger {
    override fun log(level: AbstractLogger.Level, tag: String, msg: String, e: Exception?) {
        // The exception is ignored; only level, tag and message are printed.
        println("$level: $tag: $msg")
    }
}
