/*
 * Loads a classpath resource as text; a missing resource throws IllegalStateException.
 */
package com.calravel.common.ktx.java.lang

import java.nio.charset.Charset

fun readResource(name: String, charset: Charset = Charsets.UTF_8): String {
    return checkNotNull({}.javaClass.getResource(name)).readBytes().toString(charset)
}
