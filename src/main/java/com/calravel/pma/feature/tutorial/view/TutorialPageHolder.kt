/*
 * Holds one inflated tutorial page and passes a tap on its root view to the click listener, along
 * with the owning adapter and the page's position.
 */
package com.calravel.pma.feature.tutorial.view

import android.view.View
import android.view.ViewGroup
import com.calravel.commons.extension.androidx.viewbinding.ViewBindingHolder
import com.calravel.databinding.TutorialItemBinding

class TutorialPageHolder internal constructor(parent: ViewGroup, listener: TutorialPageAdapter.OnItemClickListener) :
    ViewBindingHolder<TutorialItemBinding>(parent, TutorialItemBinding::inflate) {
    init {
        itemView.setOnClickListener { view: View ->
            onClick(
                listener,
                view
            )
        }
    }

    private fun onClick(onListener: TutorialPageAdapter.OnItemClickListener, view: View) {
        // bindingAdapter is null once the holder is detached, so a click then throws instead of
        // reporting a stale position.
        val adapter = bindingAdapter as TutorialPageAdapter?
            ?: throw IllegalStateException("View holder is detached")
        onListener.onItemClick(adapter, absoluteAdapterPosition, view)
    }
}
