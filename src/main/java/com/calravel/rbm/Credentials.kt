package com.calravel.rbm

/**
 * The login and password the RBM API is called with (HTTP basic authentication).
 */
class Credentials(@JvmField val username: String, @JvmField val password: String)
