/*
 * Logging sink contract: one method taking a level, tag, message and optional exception.
 */
package com.calravel.commons.android

interface AbstractLogger {
    enum class Level {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    fun log(level: Level, tag: String, msg: String, e: Exception? = null)
}
