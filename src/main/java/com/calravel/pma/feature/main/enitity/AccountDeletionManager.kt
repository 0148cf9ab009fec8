package com.calravel.pma.feature.main.enitity

/**
 * The user's request to delete the account: sending it and following it.
 */
interface AccountDeletionManager {
    /** Stores the request where the station's staff read it, and remembers that it was made. */
    suspend fun requestAccountDeletion()

    fun isDeletionRequested(): Boolean

    /** Whether the account still exists on the server, i.e. the deletion is not done yet. */
    suspend fun isRequestStillOnServer(): Boolean
}
