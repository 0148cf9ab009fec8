package com.calravel.pma

import com.calravel.BuildConfig

/**
 * Names of intent extras and actions, prefixed with the application id so they don't collide
 * with other apps' names.
 */
object Keys {
    private const val PREFIX = BuildConfig.APPLICATION_ID

    /**
     * E.g. extra("id") gives "<application id>.extra.id".
     */
    fun extra(name: String): String = "$PREFIX.extra.$name"

    fun action(name: String): String = "$PREFIX.action.$name"
}
