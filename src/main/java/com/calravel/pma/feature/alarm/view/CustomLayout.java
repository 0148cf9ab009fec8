package com.calravel.pma.feature.alarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the panels that inflate their own row of children (horizontal, centred vertically).
 */
public class CustomLayout extends LinearLayout {

    /**
     * Orientation and gravity are set after super, so they win over any orientation or gravity
     * given in XML attributes.
     */
    public CustomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
    }
}
