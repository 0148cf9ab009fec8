package com.calravel.rbm

import com.calravel.rbm.data.Errors

/**
 * The RBM API rejected a request (HTTP 400) with the given error messages.
 */
class RbmRequestErrorException(val errors: Errors) : Exception(errors.errors.joinToString("; ")) {

    /** Whether the server sent exactly this error message. */
    fun contains(message: String): Boolean = message in errors.errors
}
