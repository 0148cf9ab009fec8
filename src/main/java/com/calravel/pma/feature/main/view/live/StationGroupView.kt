/*
 * Shows one child at a time: the view the adapter builds for the selected position, which replaces
 * whatever was shown before. Changing selectedStationPosition rebuilds the view only when the
 * value differs, and updateCurrentView rebuilds it for the current position. The touch listener
 * given to this group is stored rather than installed on the frame, and updateView moves it onto
 * each new child. With no adapter set, updateView does nothing, but a new position is still
 * recorded.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.core.view.children

/**
 * A frame layout that can be controlled like an adapter view.  Currently
 * supports only setting the selected position.
 */
class StationGroupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    companion object {
        private val TAG = "StationGroupView"

        /**
         * Marks a selected position that hasn't been set yet.
         */
        const val POSITION_UNSET = -1
    }

    var adapter: CurrentBadStationGroupAdapter? = null
    private var onTouchListener: OnTouchListener? = null

    var selectedStationPosition: Int = POSITION_UNSET
        set(position) {
            // updateView runs before the field is written, so this property still returns the old
            // position while the new view is built.
            if (field != position) {
                updateView(position)
                field = position
            }
        }

    // Kept for the adapter's view; applied whenever the shown view is replaced.
    override fun setOnTouchListener(l: OnTouchListener) {
        onTouchListener = l
    }

    @Deprecated("modify underlying data/cache and then call notify data set changed ")
    fun updateCurrentStation() {
        try {
            // A null adapter or any exception thrown by clear or by the rebuild is only printed,
            // and the old view stays shown.
            adapter!!.clear(selectedStationPosition)
            updateView(selectedStationPosition)
            return
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    fun updateCurrentView() {
        val p = selectedStationPosition
        if (p == POSITION_UNSET) {
            Log.w(TAG, "updateCurrentView: trying to update POSITION_UNSET position")
        } else {
            updateView(p)
        }
    }

    private fun updateView(position: Int) {
        adapter?.let { a ->
            this.children.forEach { it.setOnTouchListener(null) }
            val v = a.getView(position, null, this)
            v.setOnTouchListener(onTouchListener)
            removeAllViews()
            addView(v)
        }
    }

}
