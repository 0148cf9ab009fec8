/*
 * Menu entry pairing a key, a title, an icon and a navigation request. The secondary constructor
 * resolves the title from string resources. A non-zero "name" or "icon" int in args overrides the
 * given resource id; a missing key or 0 keeps the default, because getInt returns 0 for missing
 * keys.
 */
package com.calravel.pma.core.navigation

import android.content.Context
import android.os.Bundle

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class MenuItem(
    val key: String, val title: CharSequence, @DrawableRes val iconResId: Int, val navigationRequest: NavigationRequest, val originalKey: String? = null) {
    constructor(context: Context, key: String, @StringRes titleResId: Int, @DrawableRes iconResId: Int,
                navigationRequest: NavigationRequest, args: Bundle? = null, originalKey: String? = null) :
            this(key, context.getString(args?.getInt("name")?.takeIf { it != 0 } ?: titleResId),
                args?.getInt("icon")?.takeIf { it != 0 } ?: iconResId, navigationRequest, originalKey)
}
