/*
 * Compound view that holds a label, a clickable time text and a Switch, all inflated from the
 * alarm item layout, with its background taken from theme attributes. Callers set the label and
 * text and pass in callbacks. Only user clicks on the switch reach the toggle callback, while
 * setToggleOn updates the switch and the text colours together without calling back.
 */
package com.calravel.pma.feature.alarm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Switch;
import android.widget.TextView;

import com.annimon.stream.function.BooleanConsumer;
import com.google.android.material.color.MaterialColors;
import com.calravel.R;
import com.calravel.databinding.AlarmItemLayoutBinding;

public class TogglePanelView extends CustomLayout {
    private static final boolean USE_ENABLED_STATE_ON_TEXT = false;

    private final TextView label;
    private final Switch onOff;
    private final TextView time;
    /**
     * Null until setOnToggle is called; switch clicks before then are ignored.
     */
    private BooleanConsumer onToggle;

    public TogglePanelView(Context context) {
        this(context, null);
    }

    public TogglePanelView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public TogglePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates the item layout with this view as its parent, which fills in the label, time
        // and switch fields read below.
        var binding = AlarmItemLayoutBinding.inflate(LayoutInflater.from(context), this);

        // attrs is null when built from code through the one-argument constructor; the attributes
        // then resolve from the theme alone.
        applyStyledAttributes(context, attrs);

        label = binding.label;
        time = binding.time;
        onOff = binding.onOff;

        // A click listener rather than a checked-change listener, so setChecked in setToggleOn
        // does not echo back into the callback; the Switch has already toggled when this runs, so
        // isChecked is the new state.
        onOff.setOnClickListener(v -> {
            if (onToggle != null) {
                onToggle.accept(onOff.isChecked());
            }
        });
    }

    public void setLabel(CharSequence cs) {
        label.setText(cs);
    }

    /**
     * Replaces any earlier listener; onClick must be non-null, because it is run on every tap of
     * the time text.
     */
    public void setOnClick(final Runnable onClick) {
        time.setOnClickListener(v -> onClick.run());
    }

    public void setOnToggle(BooleanConsumer onToggle) {
        this.onToggle = onToggle;
    }

    public void setText(CharSequence cs) {
        time.setText(cs);
    }

    public void setToggleOn(boolean enabled) {
        onOff.setChecked(enabled);
        setEnabledLook(enabled);
    }

    private void applyStyledAttributes(final Context context, final AttributeSet attrs) {
        // Index 0 is colorSurface and index 1 is background, in the order of this array.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { R.attr.colorSurface,android.R.attr.background });
        final Drawable colorSurfaceBackground = a.getDrawable(0);
        final Drawable androidisms = a.getDrawable(1);
        a.recycle();

        // Prefer colorSurface, fall back to the plain background attribute

        if (colorSurfaceBackground != null) {
            setBackground(colorSurfaceBackground);
        } else {
            setBackground(androidisms);
        }
    }

    /**
     * The disabled colours use alpha 96 and 32 out of 255, about 38% and 13% opacity, so the time
     * fades more than the label.
     */
    private void setEnabledLook(boolean enabled) {
        if (enabled) {
            label.setTextColor(getResources().getColor(R.color.textPrimary));
            time.setTextColor(MaterialColors.getColor(time, R.attr.colorPrimary));
        } else {
            // Translucent gray for the disabled look
            label.setTextColor(Color.argb( 96, 0x60, 0x60, 0x60));
            time.setTextColor(Color.argb( 32, 0x60, 0x60, 0x60));
        }
    }
}
