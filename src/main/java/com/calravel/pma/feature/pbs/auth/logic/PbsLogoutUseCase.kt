/*
 * Exposes the SSO logout as an injectable callable that returns the API's OperationResult
 * unchanged.
 */
package com.calravel.pma.feature.pbs.auth.logic

import com.calravel.pma.feature.pbs.auth.domain.OperationResult
import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi

import javax.inject.Inject

class PbsLogoutUseCase @Inject constructor(
    private val pbsSsoApi: PbsSsoApi,
) {

    suspend operator fun invoke(): OperationResult<Unit, Exception> = pbsSsoApi.doLogout()
}
