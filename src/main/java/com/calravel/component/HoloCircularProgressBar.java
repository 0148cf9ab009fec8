/*
 * Draws a thin ring centered in the padded area: a faint full circle as the track, and over it an
 * arc that starts at the top and runs clockwise, sweeping the progress times 360 degrees.
 * setProgress keeps the value within 0 to 1 and asks for a redraw only when the value changes.
 */
package com.calravel.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, from 0 to 1.
 */
public class HoloCircularProgressBar extends View {
    private static final int TRACK_COLOR = Color.argb(0x40, 0xff, 0xff, 0xff);
    private static final int PROGRESS_COLOR = Color.rgb(0x33, 0xb5, 0xe5);

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels: on a density of 2, the stroke is 6 pixels wide.
        final float stroke = 3 * getResources().getDisplayMetrics().density;
        for (Paint p : new Paint[]{trackPaint, progressPaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(stroke);
        }
        trackPaint.setColor(TRACK_COLOR);
        progressPaint.setColor(PROGRESS_COLOR);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return progress;
    }

    /** Values outside 0..1 are clamped. */
    public void setProgress(float progress) {
        final float clamped = Math.max(0f, Math.min(1f, progress));
        // An unchanged value skips invalidate, so repeated equal updates cause no redraw.
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centered on its path, so insetting by half its width keeps the whole ring
        // inside the square.
        final float inset = progressPaint.getStrokeWidth() / 2;
        final float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers the square along the longer side: 200 by 100 without padding gives size 100,
        // left 50 and top 0.
        final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        final float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // -90 degrees is the top; progress 0.25 sweeps 90 degrees and ends at the right.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
