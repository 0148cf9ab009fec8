package com.calravel.pma.feature.main.interactor

import com.calravel.App
import com.calravel.rbm.data.Program
import com.calravel.refactoring.persistence.mem.MemoryStorage

/**
 * The on-demand tab's programs and the order they are shown in. The sort picked stays for the
 * whole run of the app.
 */
class OnDemandFragmentModel {

    enum class SortMethod {
        /** Highest popularity score first. */
        POPULAR {
            // A missing popularity score counts as 0. Ties go A to Z by title, ignoring case, with
            // null titles last. Example: scores 5 "b", null "c", 5 "A" sort as "A", "b", "c".
            override fun apply(list: List<Program>): List<Program> =
                list.sortedWith(compareByDescending<Program> { it.popularityScore ?: 0 }.thenBy(TITLE) { it.title })
        },

        /** Programs opened in this run, last opened first, then the rest in the server's order. */
        RECENT {
            override fun apply(list: List<Program>): List<Program> {
                val opened = MemoryStorage.Daos.programViewDate
                // partition keeps the server order inside each part. Only the opened programs are
                // reordered, newest view first.
                val (seen, unseen) = list.partition { opened.containsKey(it.id) }
                return seen.sortedByDescending { opened[it.id] } + unseen
            }
        },

        /** A to Z by title. */
        ALL {
            override fun apply(list: List<Program>): List<Program> = list.sortedWith(compareBy(TITLE) { it.title })
        };

        abstract fun apply(list: List<Program>): List<Program>
    }

    val sortMethod: SortMethod get() = selected

    fun selectSortMethod(index: Int): SortMethod {
        // index is the ordinal: 0 is POPULAR, 1 is RECENT, 2 is ALL. Any other index throws.
        selected = SortMethod.entries[index]
        return selected
    }

    /** Blocks on the network: the programs the station offers on demand, in the server's order. */
    fun loadPrograms(stationId: Int): List<Program> =
        App.getStationsService().getIndividualOnDemandPrograms(stationId, true)

    companion object {
        // Compares titles ignoring case and puts null titles after all others.
        private val TITLE = nullsLast(String.CASE_INSENSITIVE_ORDER)

        // Kept in the companion, so every instance shares the choice for the life of the process.
        @Volatile
        private var selected = SortMethod.POPULAR
    }
}
