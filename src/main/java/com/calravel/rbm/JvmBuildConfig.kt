/*
 * Holds a compile-time DEBUG flag, fixed here to false.
 */
package com.calravel.rbm

internal object JvmBuildConfig {
    const val DEBUG = false
}
