/*
 * Defines an indexed list of media items that is prepared as a whole and per item, reporting
 * outcomes through a Listener; the companion adds isEmpty, isPreparing and isPrepared shortcuts
 * over size and preparationState.
 */
package com.calravel.player

interface SbtMediaSource {

    val items: List<SbtMediaItem>
    val size: Int

    val firstItemIndex: Int

    fun getNextItemIndex(index: Int): Int

    fun getPreviousItemIndex(index: Int): Int

    fun getItem(index: Int): SbtMediaItem

    val preparationState: PreparationState

    fun prepare()

    var listener: Listener?

    fun cancel()

    fun prepareItem(index: Int)


    interface Listener {

        fun onSourcePrepared()

        fun onSourceError()

        // Reports an item whose prepareItem work has finished; onItemError carries the failure
        // cause instead.
        fun onItemPrepared(index: Int, item: SbtMediaItem)

        fun onItemError(index: Int, item: SbtMediaItem, throwable: Throwable)

    }

    enum class ContentType {
        ITEM_LIVE,
        ITEM_ON_DEMAND,
        ITEM_VIDEO,
        ON_DEMAND_PLAYLIST,
        UNKNOWN,
    }

    enum class PreparationState {
        IDLE,
        PREPARING,
        DONE;
    }

    companion object {
        @JvmStatic
        val SbtMediaSource.isEmpty: Boolean
            get() = size == 0

        @JvmStatic
        val SbtMediaSource.isPreparing: Boolean
            get() = preparationState == PreparationState.PREPARING

        @JvmStatic
        val SbtMediaSource.isPrepared: Boolean
            get() = preparationState == PreparationState.DONE
    }
}
