/*
 * Feeds the tutorial pager. The page count is the number of texts, and each bound page takes the
 * text and the image at its position from two resource arrays read once at construction. Clicks
 * reach the listener through each holder.
 */
package com.calravel.pma.feature.tutorial.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.R

/**
 * The tutorial's pages, one per text of the tutorial_pages array, each with the picture of the
 * same position in tutorial_images.
 */
class TutorialPageAdapter(context: Context, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<TutorialPageHolder>() {

    fun interface OnItemClickListener {
        fun onItemClick(adapter: TutorialPageAdapter, position: Int, view: View)
    }

    private val texts: Array<String> = context.resources.getStringArray(R.array.tutorial_pages)
    /**
     * Resource ids are copied into an IntArray and the TypedArray is recycled at once; an entry
     * that is not a resource becomes 0.
     */
    private val images: IntArray = context.resources.obtainTypedArray(R.array.tutorial_images).let { a ->
        IntArray(a.length()) { a.getResourceId(it, 0) }.also { a.recycle() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TutorialPageHolder(parent, listener)

    override fun onBindViewHolder(holder: TutorialPageHolder, position: Int) {
        holder.binding.text.text = texts[position]
        // An images array shorter than the texts gives 0 for the later pages instead of throwing.
        // For example, 5 texts and 4 images leave page 4 with resource 0.
        holder.binding.image.setImageResource(images.getOrElse(position) { 0 })
    }

    override fun getItemCount() = texts.size
}
