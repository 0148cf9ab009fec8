/*
 * Static-style logging facade: each severity method forwards to whatever AbstractLogger the
 * mutable logger property holds, which starts as JvmLogger. The two-argument overloads pass a null
 * exception, and @JvmStatic exposes every method as a static method to Java callers, which cannot
 * use Kotlin default arguments.
 */
package com.calravel.commons.android

import kotlin.jvm.JvmStatic

object Log {
    @JvmStatic
    fun d(tag: String, msg: String, e: Exception? = null) {
        logger.log(AbstractLogger.Level.DEBUG, tag, msg, e)
    }

    @JvmStatic
    fun i(tag: String, s: String, e: Exception? = null) {
        logger.log(AbstractLogger.Level.INFO, tag, s, e)
    }

    @JvmStatic
    fun w(tag: String, s: String, e: Exception? = null) {
        logger.log(AbstractLogger.Level.WARNING, tag, s, e)
    }

    @JvmStatic
    fun e(tag: String, s: String, e: Exception? = null) {
        logger.log(AbstractLogger.Level.ERROR, tag, s, e)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        this.d(tag, msg, null)
    }

    @JvmStatic
    fun e(tag: String, s: String) {
        this.e(tag, s, null)
    }
    @JvmStatic
    fun i(tag: String, s: String) {
        this.i(tag, s, null)
    }

    @JvmStatic
    fun w(tag: String, s: String) {
        this.w(tag, s, null)
    }

    /**
     * Change this, if you don't like [JvmLogger].
     */
    var logger: AbstractLogger = JvmLogger
}
