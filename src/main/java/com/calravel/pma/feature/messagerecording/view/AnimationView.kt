/*
 * Draws a filled circle centred in the view whose radius pulses between two styled dimensions
 * while animation is requested and the view is shown. The ValueAnimator pushes each value into
 * radius through onAnimationUpdate, which triggers onDraw. setAnimate and visibility changes both
 * feed updateAnimation, which starts the animator, lets the current pulse finish, or stops it at
 * once. Listeners are added and removed around each start and stop so only one update listener is
 * attached at a time.
 */
package com.calravel.pma.feature.messagerecording.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.calravel.R

class AnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes),
    ValueAnimator.AnimatorUpdateListener {

    /**
     * Current circle radius in pixels; 0 means nothing visible is drawn.
     */
    internal var radius = 0
    private var backgroundPaint: Paint

    /**
     * Whether the caller wants pulsing; actual running also depends on visibility.
     */
    private var animate = false
    internal var animator: ValueAnimator

    init {
        // A view group without a background skips onDraw unless told otherwise.
        setWillNotDraw(false)
        val attributes = context.getTheme()
            .obtainStyledAttributes(attrs, R.styleable.AudioRecordingAnimationView, 0, 0)
        try {
            // Styleable index 0 gives the circle colour, with a fixed fallback colour when the
            // attribute is missing.
            backgroundPaint = createPaint(attributes.getColor(0, Color.parseColor("#77ff3300")))
            // Both dimensions are halved into radii, e.g. a 200 px attribute gives 100 px; index 2
            // is the resting radius and index 1 is the peak.
            animator = createAnimator(
                attributes.getDimensionPixelOffset(2, 0) / 2,
                attributes.getDimensionPixelOffset(1, 0) / 2
            )
        } finally {
            attributes.recycle()
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        // Skipping equal values avoids redrawing on frames where the integer radius did not
        // change.
        if (radius == value) return

        radius = value
        invalidate()
    }

    fun setAnimate(animate: Boolean) {
        this.animate = animate
        // isShown also checks ancestors, so a request made while the view is hidden waits for
        // onVisibilityChanged.
        updateAnimation(isShown)
    }

    override fun onVisibilityChanged(
        changedView: View,
        visibility: Int
    ) {
        // visibility here belongs to changedView, which may be this view or an ancestor.
        updateAnimation(visibility == VISIBLE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // shr 1 halves the width and height to find the centre.
        canvas.drawCircle(
            (width shr 1).toFloat(),
            (height shr 1).toFloat(),
            radius.toFloat(),
            backgroundPaint
        )
    }

    private fun updateAnimation(viewIsVisible: Boolean) {
        if (animate && viewIsVisible) {
            // A stop still waiting for the repeat point is called off, and the running animation
            // goes on; restarting here would add this listener a second time.
            animator.removeAllListeners()
            if (animator.isStarted) return

            animator.start()
            animator.addUpdateListener(this)
            return
        }

        // With animation off and the animator idle there is nothing to stop.
        if (!animator.isStarted) return

        // Still visible but animation is off: the running pulse is allowed to reach its repeat
        // point, where the radius is back at its start value, and is cancelled there.
        if (viewIsVisible) {
            // Give a chance to animate the radius to
            // the start value
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Intentionally empty
                }

                // Resetting the radius and dropping every listener leaves the animator clean, so
                // the next start attaches exactly one update listener.
                override fun onAnimationCancel(animation: Animator) {
                    radius = 0
                    invalidate()

                    animator.removeAllUpdateListeners()
                    animator.removeAllListeners()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    animation.cancel()
                }

                override fun onAnimationStart(animation: Animator) {
                    // Intentionally empty
                }
            })
        } else {
            // Hidden: stop immediately and clear the circle, because a gradual finish would not be
            // seen.
            animator.cancel()
            radius = 0
            invalidate()
        }
    }

    private companion object {

        /**
         * Length of one full grow-and-shrink cycle.
         */
        private const val PERIOD_MS = 1000L

        fun createAnimator(
            startRadius: Int,
            endRadius: Int
        ): ValueAnimator {
            // Start, end, start makes each cycle return to its origin, e.g. 50 → 100 → 50 px over
            // 1000 ms, so repeats join without a jump.
            val animator =
                ValueAnimator
                    .ofInt(startRadius, endRadius, startRadius)
                    .setDuration(PERIOD_MS)

            animator.repeatCount = ValueAnimator.INFINITE
            return animator
        }

        fun createPaint(color: Int): Paint {
            val paint = Paint()
            paint.color = color
            return paint
        }
    }
}
