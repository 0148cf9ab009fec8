package com.calravel.pma.feature.pbs.auth.data

import com.calravel.pma.core.network.model.HttpClient
import com.calravel.pma.core.network.model.buildHttpRequest
import com.calravel.pma.feature.pbs.auth.domain.OperationResult
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * This is a file-level tag, separate from the tag inside PbsSsoApiImpl.
 */
private const val TAG = "PbsUserProfileApiImpl"

/**
 * Reads the signed-in user's PBS id and e-mail from the sign-in service's OpenID Connect userinfo
 * endpoint, with the access token that the authorization returned.
 */
internal class PbsUserProfileApiImpl @Inject constructor(
    private val io: CoroutineDispatcher,
    private val cfg: PbsAuthFeatureConfiguration,
    private val httpClient: HttpClient,
) : PbsUserProfileApi {

    private val endpointUserInfo = System.getProperty(
        "pbs.signin.baseUrl", "https://login.publicmediasignin.org/${PbsSsoApiImpl.CUSTOMER_ID}"
    ) + "/login/userinfo"

    /**
     * A failed request throws (the caller then ends the SSO session); an answer without the id or
     * the e-mail is a Failure.
     */
    override suspend fun getUserProfile(accessToken: String): OperationResult<PbsUserProfileApi.Profile, Exception> =
        withContext(io) {
            val body = httpClient.download(buildHttpRequest {
                url = endpointUserInfo
                headers["Authorization"] = "Bearer $accessToken"
                headers["X-Application-Id"] = cfg.applicaionId
            }).body
            try {
                val json = JSONObject(body)
                OperationResult.Success(PbsUserProfileApi.Profile(pid = json.getString("sub"), email = json.getString("email")))
            } catch (e: JSONException) {
                OperationResult.Failure(e)
            }
        }
}
