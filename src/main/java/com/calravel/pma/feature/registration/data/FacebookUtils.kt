/*
 * Revokes the app's Graph API permissions for the current access token and then logs out, exposed
 * as a suspend function. revokeLogin turns the callback-based revokeAppAccess into a single
 * coroutine resume. revokeAppAccess sends an asynchronous DELETE to the permissions edge and
 * reports the outcome through its success or error callback.
 */
package com.calravel.pma.feature.registration.data

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

suspend fun revokeLogin(): Unit = suspendCoroutine { cont ->
    val accessToken = AccessToken.getCurrentAccessToken()
    // Without a token there is nothing to revoke, so it resumes at once and skips logout.
    if (accessToken == null) {
        cont.resume(Unit)
        return@suspendCoroutine
    }

    // Local logout happens only after the server confirms the revoke.
    revokeAppAccess(
        accessToken,
        onSuccess = {
            LoginManager.getInstance().logOut()
            cont.resume(Unit)
        },
        onError = { cont.resumeWithException(it) }
    )
}

private fun revokeAppAccess(
    accessToken: AccessToken,
    onSuccess: () -> Unit,
    onError: (FacebookRevokeException) -> Unit
) {
    GraphRequest(
        accessToken,
        ME_PERMISSIONS,
        /* parameters = */ null,
        HttpMethod.DELETE,
        GraphRequest.Callback { response ->
            try {
                response.error?.let { error ->
                    onError.invoke(FacebookRevokeException.RequestError(error))
                    return@Callback
                }

                // A null body or a missing success key throws here, and the catch below reports it
                // as ImplementationError.
                val success = response.jsonObject!!.getBoolean("success")
                if (success) {
                    onSuccess.invoke()
                } else {
                    onError.invoke(FacebookRevokeException.JustUnsuccessful())
                }
            } catch (t: Throwable) {
                onError.invoke(FacebookRevokeException.ImplementationError(t))
            }
        }
    ).executeAsync()
}

private const val ME_PERMISSIONS = "/me/permissions"

private const val TAG = "FacebookUtils"
