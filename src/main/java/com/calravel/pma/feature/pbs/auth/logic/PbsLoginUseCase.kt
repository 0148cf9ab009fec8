/*
 * Signs in through SSO, then uses the returned token to fetch the user profile, producing either
 * the profile or the error as an OperationResult.
 */
package com.calravel.pma.feature.pbs.auth.logic

import com.calravel.pma.feature.pbs.auth.domain.OperationResult
import com.calravel.pma.feature.pbs.auth.domain.OperationResult.Failure
import com.calravel.pma.feature.pbs.auth.domain.OperationResult.Success
import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi.Profile

import javax.inject.Inject

class PbsLoginUseCase @Inject constructor(
    private val ssoApi: PbsSsoApi,
    private val profileApi: PbsUserProfileApi,
) {

    /**
     * Authorization runs first and its token feeds the profile request; an authorization failure
     * is rewrapped with the same error, and no profile request is made.
     */
    suspend operator fun invoke(): OperationResult<Profile, Exception> {
        return when (val result = ssoApi.doAuthorization()) {
            is Success -> sendUserProfileRequest(result.value)
            is Failure -> Failure(result.error)
        }
    }

    private suspend fun sendUserProfileRequest(token: String): OperationResult<Profile, Exception> {
        return try {
            // A Failure returned by getUserProfile passes through unchanged with no logout; only a
            // thrown exception reaches the catch, and the logout result there is ignored.
            profileApi.getUserProfile(token)
        } catch (e: Exception) {
            // Drop the SSO session when the profile can't be loaded
            ssoApi.doLogout()
            Failure(e)
        }
    }
}
