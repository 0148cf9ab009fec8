/*
 * Tints the text cursor of a TextView with a given colour. On Android Q and later it tints the
 * public cursor drawable. On older versions it reaches the editor's cursor drawables through
 * reflection on private TextView fields. On older versions any exception or error is swallowed,
 * and the cursor keeps its previous look.
 */
package com.calravel.pma.feature.search

import android.content.res.Resources
import android.graphics.PorterDuff
import android.os.Build
import android.widget.TextView

import androidx.annotation.ColorInt

fun TextView.setTextCursorColor(@ColorInt color: Int) {
    // The drawable is written back after tinting so that the view uses the tinted instance. When
    // the view has no cursor drawable, nothing changes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        textCursorDrawable?.let {
            it.setTint(color)
            textCursorDrawable = it
        }
    } else {
        try {
            val cursorResId = TextView::class.java.getDeclaredField("mCursorDrawableRes")
            cursorResId.isAccessible = true

            val drawableEditor = TextView::class.java.getDeclaredField("mEditor")
            drawableEditor.isAccessible = true

            // Reads the cursor's drawable resource id and the editor object from this particular
            // view instance.
            val cursorDrawableResId = cursorResId.getInt(this)
            val editor = drawableEditor.get(this)

            val cursorDrawableField = editor::class.java.getDeclaredField("mCursorDrawable")
            cursorDrawableField.isAccessible = true

            val resources: Resources = context.resources
            // The editor field receives a new array of two drawables, both loaded from the same
            // resource id. SRC_IN keeps each drawable's shape but paints it fully in the given
            // colour.
            val cursorDrawables = arrayOf(
                resources.getDrawable(cursorDrawableResId),
                resources.getDrawable(cursorDrawableResId)
            )
            cursorDrawables[0]!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            cursorDrawables[1]!!.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            cursorDrawableField[editor] = cursorDrawables
        } catch (e: Throwable) { /*  ignored  */ }
    }
}
