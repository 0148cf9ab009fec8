package com.calravel.rbm

/**
 * The RBM API refused the credentials, or the client has none.
 */
class AuthenticationException @JvmOverloads constructor(message: String? = null) : Exception(message)
