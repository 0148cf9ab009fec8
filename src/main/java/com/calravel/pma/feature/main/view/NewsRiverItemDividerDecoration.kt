package com.calravel.pma.feature.main.view

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.calravel.R

/**
 * The line drawn between the items of a news river list.
 */
fun newsRiverItemDividerDecoration(context: Context): DividerItemDecoration =
    DividerItemDecoration(context, DividerItemDecoration.VERTICAL).apply {
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(context, R.drawable.news_river_item_divider)?.let(::setDrawable)
    }
