/*
 * RecyclerView holder that keeps a ViewBinding and uses the binding's root as the item view.
 */
package com.calravel.commons.extension.androidx.viewbinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class ViewBindingHolder<T: ViewBinding>(
    val binding: T
): RecyclerView.ViewHolder(binding.root) {
    /**
     * Subclasses can pass an inflate reference. It inflates against the parent for layout params
     * but does not attach, because RecyclerView adds the view itself.
     */
    protected constructor(parent: ViewGroup, factory: (LayoutInflater, ViewGroup, Boolean) -> T) :
        this(factory(LayoutInflater.from(parent.context), parent, false)) {
    }
}
