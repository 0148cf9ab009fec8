/*
 * Makes the header logo navigate to a configured path, or to "/Live/" plus the default station
 * group id when that setting is blank. It navigates in place from a click, or restarts
 * MainActivity with a JSON payload.
 */
package com.calravel.pma.core.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.calravel.R
import com.calravel.pma.StationService
import com.calravel.pma.feature.main.view.MainActivity

object NavigationHelper {
    @JvmStatic
    fun setupHeaderLogo(root: View, id: Int) {
        // The !! throws if the view with this id is absent from root.
        root.findViewById<View>(id)!!.setOnClickListener { v ->
            val context = v.context
            navigateTo(context, headerLogoNavigationPath(context))
        }
    }

    private fun headerLogoNavigationPath(context: Context): String {
        return getHeaderLogoNavigationPathFromConfig(context)
            ?: ("/Live/" + StationService.getDefaultStationGroupId(context))
    }

    private fun getHeaderLogoNavigationPathFromConfig(context: Context): String? {
        // Turning a blank resource into null lets the caller's elvis fallback apply.
        return context.getString(R.string.header_logo_onclick_navigation).ifBlank { null }
    }

    private fun navigateTo(context: Context, path: String) {
        navigate(context, NavigationUri(path))
    }

    fun Activity.performHeaderLogoCrossActivityNavigation() {
        val payload = """
            {
                "selectNavigation":"${headerLogoNavigationPath(this)}"
            }
            """.trimIndent()
        val controls = Bundle()
        controls.putString("controls", payload)
        val starter = Intent(this, MainActivity::class.java).putExtra(
            MainActivity.EXTRA_STARTER_DATA,
            controls
        )
        // Finishing first means MainActivity replaces this activity rather than stacking on top of
        // it.
        finish()
        startActivity(starter)
    }
}
