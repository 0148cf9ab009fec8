/*
 * Fetches a user's profile (pid and email) using an access token.
 */
package com.calravel.pma.feature.pbs.auth.domain

interface PbsUserProfileApi {
  data class Profile(val pid: String, val email: String)

  suspend fun getUserProfile(accessToken: String): OperationResult<Profile, Exception>
}
