/*
 * Shows a centered logout panel built from an inflated layout, with a title, a description, a user
 * name, an expiration hint and a logout button. XML attributes can supply the title, description
 * and button text, and setters can change them later. The button background is a pressed/normal
 * state list that wraps two shape drawables. setButtonColors recolors those same drawable
 * instances, so the button updates without its background being set again.
 */
package com.calravel.pra.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.StateSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.calravel.R
import com.calravel.commons.extension.androidx.core.getColorCompat

class LogoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    // The layout has to be inflated before the child views below are looked up.
    init {
        // Passing null as the parent means the inflated root gets no layout params from XML, so
        // the next line gives it wrap-content size and centers it.
        val root = FrameLayout.inflate(context, R.layout.layout_logout, null)
        root.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        addView(root)
    }

    /**
     * requireViewById throws if the id is missing from the inflated layout, so a layout without
     * any of these ids fails at construction.
     */
    private val titleTv = ViewCompat.requireViewById<TextView>(this, R.id.txt3)
    private val descriptionTv = ViewCompat.requireViewById<TextView>(this, R.id.txt4)
    private val buttonTv = ViewCompat.requireViewById<TextView>(this, R.id.logout_button)
    private val userNameTv = ViewCompat.requireViewById<TextView>(this, R.id.email_text_view)
    private val expireHintTv = ViewCompat.requireViewById<TextView>(this, R.id.tv_expiration_hint)

    /**
     * The casts need both drawables to be shape drawables, since setButtonColors calls
     * GradientDrawable color and stroke setters on them.
     */
    private val buttonNormalBg = context.getDrawable(R.drawable.login_button_normal) as GradientDrawable
    private val buttonPressedBg = context.getDrawable(R.drawable.login_button_pressed) as GradientDrawable


    init {
        // Only the layout editor preview shows this sample user name.
        if (isInEditMode) {
            userNameTv.text = "test@user.example"
        }

        attrs?.let {
            val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.LogoutView, defStyleAttr, 0)
            try {
                // getString returns null for an attribute the XML leaves out, so that view then
                // shows empty text.
                titleTv.text = ta.getString(R.styleable.LogoutView_title)
                descriptionTv.text = ta.getString(R.styleable.LogoutView_description)
                buttonTv.text = ta.getString(R.styleable.LogoutView_buttonText)

            } finally {
                ta.recycle()
            }
        }

        val buttonBg = StateListDrawable()
        // A StateListDrawable uses the first entry whose states match, so the pressed entry must
        // be added before the wildcard, which matches every state.
        buttonBg.addState(intArrayOf(android.R.attr.state_pressed), buttonPressedBg)
        buttonBg.addState(StateSet.WILD_CARD, buttonNormalBg)
        buttonTv.background = buttonBg
    }

    fun setTitle(resId: Int) = titleTv.setText(resId)
    fun setDescription(resId: Int) = descriptionTv.setText(resId)
    fun setButtonText(resId: Int) = buttonTv.setText(resId)
    fun setUserName(text: String?) = userNameTv.setText(text)
    fun setExpireHint(string: String?) = expireHintTv.setText(string)

    /**
     * The argument is a color resource id. Only the title, description and user name are
     * recolored, while the button text color comes from setButtonColors.
     */
    fun setTextColor(textColor: Int) = context.getColorCompat(textColor).let { color ->
        titleTv.setTextColor(color)
        descriptionTv.setTextColor(color)
        userNameTv.setTextColor(color)
    }

    /**
     * All four arguments are color resource ids, and each is resolved through getColorCompat.
     */
    fun setButtonColors(normal: Int, pressed: Int, stroke: Int, text: Int) {
        buttonNormalBg.setColor(context.getColorCompat(normal))
        buttonPressedBg.setColor(context.getColorCompat(pressed))

        // Both states get the same stroke width and color, so only the fill changes when the
        // button is pressed.
        val strokeWidth = resources.getDimensionPixelSize(R.dimen.login_button_stroke_width)
        val strokeColorValue = context.getColorCompat(stroke)
        buttonNormalBg.setStroke(strokeWidth, strokeColorValue)
        buttonPressedBg.setStroke(strokeWidth, strokeColorValue)

        buttonTv.setTextColor(context.getColorCompat(text))
    }

    /**
     * This looks up the same view as buttonTv, and passing null clears the listener.
     */
    fun setOnLogoutClickListener(listener: View.OnClickListener?) {
        findViewById<View>(R.id.logout_button)!!.setOnClickListener(listener)
    }
}
