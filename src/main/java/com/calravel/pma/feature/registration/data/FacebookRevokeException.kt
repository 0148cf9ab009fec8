/*
 * Each case sets the exception message: the Facebook request error's message, a fixed text, or the
 * wrapped cause's message with the cause kept.
 */
package com.calravel.pma.feature.registration.data

import com.facebook.FacebookRequestError

/**
 * Why revoking the app's Facebook access failed.
 */
sealed class FacebookRevokeException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class RequestError(val error: FacebookRequestError) : FacebookRevokeException(error.errorMessage)
    class JustUnsuccessful : FacebookRevokeException("Facebook did not revoke the permissions")
    class ImplementationError(cause: Throwable) : FacebookRevokeException(cause.message, cause)
}
