/*
 * Creates java.util.logging loggers named by class or string; a Kotlin companion object's class is
 * mapped to its enclosing class, so both share one logger.
 */
package com.calravel.common.ktx.java.util.logging

import java.util.logging.Logger
import kotlin.reflect.KClass
import kotlin.reflect.full.companionObject

fun <T> logger(forClass: Class<T>): Logger {
    // Omit `Companion` class name
    return Logger.getLogger(forClass.unwrapCompanionClass().name)
}

private fun <T> Class<T>.unwrapCompanionClass(): Class<*> {
    // Any other nested class keeps its own name.
    return enclosingClass?.takeIf {
        it.kotlin.companionObject?.java == this
    } ?: this
}

fun <T : Any> logger(forClass: KClass<T>): Logger {
    return logger(forClass.java)
}

fun logger(name: String): Logger {
    return Logger.getLogger(name)
}

fun Logger.w(tag: String, msg: String) {
    warning(msg)
}
