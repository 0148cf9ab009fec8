/*
 * Turns a token into a click listener that performs the NavigationRequest built from it, and
 * returns null for a null token so that no listener is set.
 */
package com.calravel.pma.feature.main.view

import android.view.View
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.core.navigation.performNavigation

/**
 * generic onClick lambda helper for [NavigationRequest]
 */
internal inline fun <T> onClickNavigate(
    token: T?,
    crossinline block: T.() -> NavigationRequest
): View.OnClickListener? {
    return token?.let {
        View.OnClickListener { view ->
            view.context.performNavigation(block.invoke(it))
        }
    }
}
