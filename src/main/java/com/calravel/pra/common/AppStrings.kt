/*
 * Replaces each literal %%Station marker in a string with the app name resource.
 */
package com.calravel.pra.common

import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res

object AppStrings {
    private const val STATION_PATTERN = "%%Station"

    fun format(string: String): CharSequence = string.replace(STATION_PATTERN, Res.str(R.string.app_name))
}
