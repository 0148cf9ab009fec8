package com.calravel.pma.feature.main.interactor

import com.calravel.pma.feature.main.enitity.AccountDeletionManager
import javax.inject.Inject

/**
 * Null when no deletion was requested; else whether the server still knows the user.
 */
class AccountCheckDeletionStillProcessingUseCase @Inject constructor(
    private val accountDeletionManager: AccountDeletionManager,
) {
    /**
     * The server is asked only when a deletion was requested locally; otherwise no check is made.
     */
    suspend operator fun invoke(): Boolean? =
        if (accountDeletionManager.isDeletionRequested()) accountDeletionManager.isRequestStillOnServer() else null
}
