package com.calravel.pma.feature.favorites.entity

/**
 * A station's favorite programs and how the live tab shows them.
 */
interface FavoriteManger {

    /** Whether the live tab shows the favorites row. */
    fun isEnabled(): Boolean

    fun setEnabled(enabled: Boolean)

    /** Where among the station's layouts the favorites row goes. */
    var layoutPosition: Int

    /** Oldest first. */
    val favorites: List<FavoriteItem>

    fun contains(programId: Int): Boolean

    /** Adds the item, or replaces the favorite of the same program. */
    fun add(item: FavoriteItem)

    fun remove(programId: Int)

    /**
     * Tells the live tab that favorites changed while it was not showing.
     */
    class Hacks {
        // Volatile so a change flagged on any thread is seen by the thread that reads it.
        @Volatile
        private var changed = false

        fun onFavoritesChanged() {
            changed = true
        }

        /** True once after each change. */
        fun shouldUpdateUiOnLiveFragment(): Boolean {
            val result = changed
            // Reading clears the flag: several changes before a read give a single true, and the
            // next read gives false.
            changed = false
            return result
        }
    }

    companion object {
        /**
         * One instance for all stations, so a change to any station's favorites sets the flag.
         */
        @JvmField
        val hacks = Hacks()
    }
}
