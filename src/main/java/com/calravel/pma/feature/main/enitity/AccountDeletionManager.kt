package com.calravel.pma.feature.main.enitity

/**
 * The user's request to delete the account: sent once as a file to the station's storage, then
 * remembered locally until the server no longer knows the user.
 */
interface AccountDeletionManager {
    suspend fun requestAccountDeletion()

    fun isDeletionRequested(): Boolean

    /**
     * Suspends for the server check; true while the server still knows the user.
     */
    suspend fun isRequestStillOnServer(): Boolean
}
