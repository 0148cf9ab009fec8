package com.calravel.pma.feature.pbs.auth.domain

interface PbsSsoApi {
  /**
   * Runs the user authorization and returns the authorization token on success.
   */
  suspend fun doAuthorization(): OperationResult<String, Exception>

  /**
   * Unit on success; failures are returned as Failure rather than thrown.
   */
  suspend fun doLogout(): OperationResult<Unit, Exception>
}
