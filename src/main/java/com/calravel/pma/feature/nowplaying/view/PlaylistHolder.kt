/*
 * Base for live-list rows that redraw their playlist views while attached, plus height animations
 * for showing and hiding a view. onStart registers a local broadcast receiver and pushes an
 * immediate refresh, and onStop unregisters it. Both the adapter's update(item) and each broadcast
 * funnel into the subclass's update(item, recipient). The recipient number is passed through
 * untouched, so each subclass decides which broadcasts it reacts to: the start refresh and adapter
 * updates use 1, and a broadcast without the extra uses 0.
 */
package com.calravel.pma.feature.nowplaying.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calravel.App
import com.calravel.pma.feature.main.presentation.ListItem
import com.calravel.pma.feature.main.view.live.Holder
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.rbm.data.StationLayout

abstract class PlaylistHolder : Holder {

    /**
     * One receiver instance per holder, so the same object registered in onStart can be
     * unregistered in onStop.
     */
    private val mPlaylistUpdateReceiver = UpdateReceiver()

    protected constructor(itemView: View) : super(itemView)

    protected constructor(layoutRes: Int, parent: ViewGroup) : super (layoutRes, parent)

    override fun onStart() {
        super.onStart()
        registerPlaylistReceiver()
        // Refresh right away rather than waiting for the next broadcast, since no broadcasts
        // reached this holder while it was stopped.
        update(null, 1)
    }

    override fun onStop() {
        super.onStop()
        unregisterPlaylistReceiver()
    }

    override fun update(item: ListItem<StationLayout>) {
        update(item, 1)
    }

    protected abstract fun update(item: ListItem<StationLayout>?, recipient: Int)

    private fun registerPlaylistReceiver() {
        LocalBroadcastManager.getInstance(itemView.context).registerReceiver(mPlaylistUpdateReceiver,
            IntentFilter("com.calravel.updateplaylistbroadcast"));
        App.ctx()!!.nowPlayingLiveData().viewsAreNoMoreSleeping()
    }

    private fun unregisterPlaylistReceiver() {
        LocalBroadcastManager.getInstance(itemView.context).unregisterReceiver(mPlaylistUpdateReceiver);
    }

    inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without EXTRA_RECIPIENT yields 0. PlaylistMediumHolder ignores it, while
            // PlaylistSmallHolder still refreshes.
            val recipient = intent.getIntExtra(PlaylistDatasource.EXTRA_RECIPIENT, 0)
            update(null, recipient);
        }
    }

    companion object {

        fun expand(v: View) {
            val parent = v.parent as View
            val parentWidth = parent.width

            // Measure at the parent's exact width with unbounded height, so measuredHeight is the
            // full height the content wants once expanded.
            v.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            val targetHeight = v.measuredHeight
            // Start from 1 px before making the view visible, so it grows from almost nothing
            // instead of appearing at full height.
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE

            val a = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // On the last frame switch to WRAP_CONTENT instead of keeping the fixed
                    // measured height, so the view can still resize if its content changes later.
                    v.layoutParams.height = if (interpolatedTime == 1f)
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    else
                        (targetHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            val density = v.context.resources.displayMetrics.density
            // Duration is one millisecond per dp of height; e.g. 300 px at density 2.0 gives 150
            // ms.
            a.duration = (targetHeight.toFloat() / density).toLong()
            v.startAnimation(a)
        }

        fun collapse(v: View) {
            // Uses the last measured height, so the view must have been laid out before
            // collapsing; an unmeasured view gives 0 and a zero-length animation.
            val initialHeight = v.measuredHeight
            val a = object : Animation() {

                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // On the last frame the view is set to GONE so it takes no space, rather than
                    // being shrunk to height 0.
                    if (interpolatedTime == 1f) {
                        v.visibility = View.GONE
                    } else {
                        v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                        v.requestLayout()
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            }

            val density = v.context.resources.displayMetrics.density
            // Same timing rule as expand: one millisecond per dp of the starting height.
            a.duration = (initialHeight.toFloat() / density).toLong()
            v.startAnimation(a)
        }
    }


}
