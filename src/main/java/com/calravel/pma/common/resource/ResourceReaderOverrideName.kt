/*
 * Supplies resource overrides by name. The requested id's full name is mapped through overrideName
 * and looked up again. If that name exists, its value is read using the original id's type.
 * Without a mapping function, every lookup falls back to the base reader.
 */
package com.calravel.pma.common.resource

import android.content.Context

import com.calravel.commons.extension.androidx.core.getColorCompat

/**
 * A [ResourceReader] that looks up an override for each resource under the name
 * produced by [overrideName], falling back to the original resource when none exists.
 */
abstract class ResourceReaderOverrideName(
    context: Context,
    private val overrideName: ((String) -> String)? = null
) : ResourceReader(context) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> overrideResource(id: Int): T? {
        if (overrideName == null) return null
        val resType = resources.getResourceTypeName(id)
        // getResourceName returns the fully qualified package:type/entry form, so overrideName
        // must return a name in that form for getIdentifier to resolve it with a null type and
        // package.
        val origResource = resources.getResourceName(id)
        val newResName = overrideName.invoke(origResource)
        // getIdentifier returns 0 when no resource has the new name; that becomes null, and the
        // getter falls back to the original id.
        return resources.getIdentifier(newResName, null, null)
            .takeIf { it != 0 }
            ?.let { getAnyResource(it, resType) } as T?
    }

    /**
     * Only string, string-array and color types are handled; any other type throws.
     */
    private fun getAnyResource(id: Int, typeName: String): Any {
        return when (typeName) {
            RES_TYPE_STRING -> resources.getString(id)
            RES_TYPE_ARRAY -> resources.getStringArray(id)
            RES_TYPE_COLOR -> resources.getColorCompat(id)
            else -> throw IllegalArgumentException("Unsupported resource type: $typeName")
        }
    }

    companion object {
        private const val RES_TYPE_STRING = "string"
        private const val RES_TYPE_COLOR = "color"
        private const val RES_TYPE_ARRAY = "array"
    }
}
