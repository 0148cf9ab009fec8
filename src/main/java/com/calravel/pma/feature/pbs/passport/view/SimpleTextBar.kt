/*
 * Horizontal row of equal-width text buttons built from the android:entries attribute, reporting
 * taps by index to an optional listener. Each button copies the text color, size and padding when
 * it is created. That is why padding is read before initAttrs runs, and why color and size are
 * read before the entries.
 */
package com.calravel.pma.feature.pbs.passport.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.calravel.R

class SimpleTextBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    private var textColor = 0
    private var textSize = 0f
    private var buttonPadding = 0

    var listener: OnItemClickListener? = null

    init {
        buttonPadding = resources.getDimensionPixelSize(R.dimen.gd_spacing)

        // Without XML attributes no buttons are created.
        if (attrs != null) initAttrs(context, attrs, defStyleAttr)
        orientation = HORIZONTAL
    }

    private fun initAttrs(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.SimpleTextBar, defStyleAttr, 0)
        try {
            textColor = a.getColor(R.styleable.SimpleTextBar_android_textColor, Color.BLACK)
            textSize = a.getDimension(R.styleable.SimpleTextBar_android_textSize, 15f)

            a.getTextArray(R.styleable.SimpleTextBar_android_entries)?.let { entries ->
                val last = entries.size - 1
                // With three entries, index 0 is left-aligned with left padding, index 2 is
                // right-aligned with right padding, and index 1 is centered. A single entry is
                // both first and last, so it gets left gravity and padding on both sides.
                entries.forEachIndexed { i, text ->
                    addTextButton(text, i, i == 0, i == last)
                }
            }

        } finally {
            a.recycle()
        }
    }

    private fun addTextButton(text: CharSequence, index: Int, first: Boolean, last: Boolean) {
        val button = TextView(context)
        button.text = text
        button.setTextColor(textColor)
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        button.setOnClickListener {
            // The listener is read at click time, so it can be assigned after inflation.
            listener?.onItemClick(index)
        }

        button.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        button.gravity = if (first) Gravity.LEFT else if (last) Gravity.RIGHT else Gravity.CENTER
        button.setPadding(
            if (first) buttonPadding else 0, buttonPadding,
            if (last) buttonPadding else 0, buttonPadding
        )
        addView(button)
    }

    fun interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

}
