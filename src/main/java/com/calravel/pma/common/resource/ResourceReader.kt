/*
 * Reads colors, strings and string arrays from the context's resources. Each getter first asks
 * overrideResource for a replacement; the base hook returns null, so lookups fall through unless a
 * subclass overrides it.
 */
package com.calravel.pma.common.resource

import android.content.Context
import android.content.res.Resources

import com.calravel.commons.extension.androidx.core.getColorCompat

open class ResourceReader(context: Context) {
    protected val resources: Resources = context.resources

    fun getColor(id: Int) = overrideResource<Int>(id) ?: resources.getColorCompat(id)
    fun getString(id: Int) = overrideResource<String>(id) ?: resources.getString(id)
    fun getStringArray(id: Int): Array<String> = overrideResource(id) ?: resources.getStringArray(id)

    protected open fun <T : Any> overrideResource(id: Int): T? = null
}
