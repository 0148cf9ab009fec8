package com.calravel.utils;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

/**
 * Drawable helpers.
 */
public final class DrawableUtils {
    private DrawableUtils() {}

    /**
     * Gives the image of the view a pressed state: a copy of it with the color filter. A view
     * without an image is left as it is.
     */
    public static void addPressetState(ImageView view, ColorFilter pressedFilter) {
        final Drawable normal = view.getDrawable();
        // Without a constant state there is nothing to copy, so the view stays as it is.
        if (normal == null || normal.getConstantState() == null) {
            return;
        }
        // mutate keeps the filter on this copy, not on drawables that share its state.
        final Drawable pressed = normal.getConstantState().newDrawable(view.getResources()).mutate();
        pressed.setColorFilter(pressedFilter);
        final StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty set matches any state, so it must come after pressed; the first match wins.
        states.addState(new int[0], normal);
        view.setImageDrawable(states);
    }
}
