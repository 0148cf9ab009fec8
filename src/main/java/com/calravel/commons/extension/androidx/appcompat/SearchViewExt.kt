/*
 * Recolors a SearchView's query field so its text, cursor and hint all come from one color
 * resource.
 */
package com.calravel.commons.extension.androidx.appcompat

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import com.calravel.commons.R
import com.calravel.pma.feature.search.setTextCursorColor

fun SearchView.setAllTextsColor(@ColorRes colorResId: Int) {
    (findViewById<View>(R.id.search_src_text) as TextView).run {
        val color = ResourcesCompat.getColor(this@setAllTextsColor.resources, colorResId, null)
        // The mask keeps the RGB bytes and limits alpha, so an opaque color's alpha 0xFF becomes
        // 0x99 and the hint shows fainter than the text.
        val hintColor = (color and 0x99ffffff.toInt())
        setHintTextColor(hintColor)
        setTextColor(color)
        setTextCursorColor(color)
    }
}
