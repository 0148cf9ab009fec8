/*
 * Logs the profile into the passport manager on the IO dispatcher, checks vault access and returns
 * the Try holding that check's result.
 */
package com.calravel.pma.feature.pbs.passport.logic

import com.calravel.commons.func.trycatch.Try
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckMvaultUseCase @Inject constructor(
    val pbsPassportManager: PbsPassportManager
) {
    suspend fun checkProfile(profile: PbsUserProfileApi.Profile): Try<Boolean> {
        return withContext(Dispatchers.IO) {
            pbsPassportManager.login(profile)

            val result = Try.of(pbsPassportManager::checkVaultAccess)
            // Logs off when the check threw or gave anything but true, so only a confirmed true
            // leaves the session logged in.
            if (result.isFailure || result.isSuccess && true != result.get()) {
                pbsPassportManager.logoff()
            }

            return@withContext result
        }
    }
}
