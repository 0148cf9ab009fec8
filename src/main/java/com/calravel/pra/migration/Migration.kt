package com.calravel.pra.migration

/**
 * Bringing over the data an earlier install of the app left behind.
 */
object Migration {

    /**
     * Callers check isRequired before calling migrate. Both calls may open the database file, so
     * both run off the main thread.
     */
    interface Model {
        /** True while data of an earlier version waits to be brought up to date. */
        fun isRequired(): Boolean

        /** Brings the data up to date; blocks, so it runs off the main thread. */
        fun migrate()
    }
}
