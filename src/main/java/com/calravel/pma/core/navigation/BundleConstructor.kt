package com.calravel.pma.core.navigation

import android.content.Context
import android.os.Bundle

/**
 * Builds a menu item's arguments from the resources named [prefix] + key: each copy puts the
 * resource's value (or its id) into the bundle under the key, and skips a resource that doesn't
 * exist.
 */
internal class BundleConstructor(private val context: Context, private val prefix: String) {

    private val bundle = Bundle()

    /**
     * Puts the id of the resource of type [type] named prefix + [key].
     */
    fun copyResId(key: String, type: String): BundleConstructor {
        val id = identifier(key, type)
        // getIdentifier returns 0 when no resource has that name; the key is then left out.
        if (id != 0) {
            bundle.putInt(key, id)
        }
        return this
    }

    /**
     * Puts the value of the integer resource named prefix + [key].
     */
    fun copyInt(key: String): BundleConstructor {
        val id = identifier(key, "integer")
        if (id != 0) {
            bundle.putInt(key, context.resources.getInteger(id))
        }
        return this
    }

    /**
     * A copy, so later copy calls don't change a bundle already handed out.
     */
    fun build(): Bundle = Bundle(bundle)

    /**
     * Example: prefix "menu_" and key "icon" look up menu_icon in this app's package.
     */
    private fun identifier(key: String, type: String): Int =
        context.resources.getIdentifier(prefix + key, type, context.packageName)
}
