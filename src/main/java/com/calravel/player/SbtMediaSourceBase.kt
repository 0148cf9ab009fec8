/*
 * Keeps a fixed copy of the items and walks them by index, returning SbtPlayer.INDEX_UNSET past
 * either end. Source preparation finishes at once, while each item's preparation is delegated to
 * one SbtMediaSourcePreparation per index, cached in a SparseArray and reporting back through
 * onItemPrepared or onItemPrepError. cancel sets the cancelled flag, returns the source to IDLE
 * and cancels every cached preparation; item success callbacks are then dropped until prepare runs
 * from IDLE again.
 */
package com.calravel.player

import android.util.SparseArray

class SbtMediaSourceBase(items: List<SbtMediaItem>) : SbtMediaSource {

    /**
     * Copies the list so later changes to the caller's list don't shift indexing.
     */
    override val items: List<SbtMediaItem> = ArrayList(items)

    override val firstItemIndex: Int
        get() = if (size > 0) 0 else SbtPlayer.INDEX_UNSET

    override fun getNextItemIndex(index: Int): Int {
        // With size 3, indices 0 and 1 give 1 and 2; the last index, negatives and an empty list
        // give INDEX_UNSET.
        return if (index in 0..size - 2) index + 1 else SbtPlayer.INDEX_UNSET
    }

    override fun getPreviousItemIndex(index: Int): Int {
        return if (index in 1..<size) index - 1 else SbtPlayer.INDEX_UNSET
    }

    override val size: Int
        get() = items.size

    override fun getItem(index: Int): SbtMediaItem {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException()
        return items[index]
    }

    override var listener: SbtMediaSource.Listener? = null

    override var preparationState: SbtMediaSource.PreparationState =
        SbtMediaSource.PreparationState.IDLE
        private set

    private val preparations = SparseArray<SbtMediaSourcePreparation>()

    override fun prepare() {
        // Only IDLE starts work and clears the cancelled flag; DONE just repeats the prepared
        // callback to the current listener.
        when (preparationState) {
            SbtMediaSource.PreparationState.IDLE -> {
                cancelled = false
                prepareSourceInternal()
            }

            SbtMediaSource.PreparationState.DONE -> {
                notifyPrepared()
            }

            SbtMediaSource.PreparationState.PREPARING -> {
                // Ignore extra prepare calls
            }
        }
    }

    private fun prepareSourceInternal() {
        // Default implementation prepares nothing
        preparationState = SbtMediaSource.PreparationState.DONE
        notifyPrepared()
    }

    private fun notifyPrepared() {
        listener?.onSourcePrepared()
    }

    override fun prepareItem(index: Int) {
        getPreparation(index).execute()
    }

    private fun getPreparation(index: Int): SbtMediaSourcePreparation {
        // Reuses the cached preparation for an index, so repeated prepareItem calls share one
        // cached result instead of resolving again.
        return preparations.get(index) ?: SbtMediaSourcePreparation(this, index).also {
            preparations.put(index, it)
        }
    }

    fun onItemPrepared(index: Int, item: SbtMediaItem) {
        if (cancelled) return
        listener?.onItemPrepared(index, item)
    }

    fun onItemPrepError(
        index: Int,
        item: SbtMediaItem,
        throwable: Throwable
    ) {
        // Drops the failed preparation so the next prepareItem for this index builds a fresh one
        // and retries.
        preparations.remove(index)
        listener?.onItemError(index, item, throwable)
    }

    private var cancelled = false
    override fun cancel() {
        cancelled = true
        // Reset state to IDLE to allow preparing again
        preparationState = SbtMediaSource.PreparationState.IDLE
        val size = preparations.size()
        for (i in 0..<size) {
            preparations.valueAt(i).cancel()
        }
    }

    override fun toString(): String {
        return "SbtMediaSourceBase{" +
                "items=" + items +
                ", preparationState=" + preparationState +
                ", listener=" + listener +
                '}'
    }
}
