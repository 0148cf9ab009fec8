package com.calravel.pma.feature.main.view

import android.view.View
import android.widget.FrameLayout
import com.calravel.databinding.LayoutToolbarBinding

fun LayoutToolbarBinding.setToolbarCustomView(view: View?, layoutParams: FrameLayout.LayoutParams?) {
    // Remove any previously added custom view (the child at index 0 is kept)
    if (root.childCount > 1) {
        // Only index 1 is removed; if more than two children exist, the extra ones stay.
        root.removeViewAt(1)
    }

    // A null view just clears the old custom view without adding a new one.
    view?.let {
        // Add the new view with optional layout parameters
        if (layoutParams != null) {
            root.addView(it, layoutParams)
        } else {
            root.addView(it)
        }
    }
}
