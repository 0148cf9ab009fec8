package com.calravel.rbm

/**
 * A bookmark request failed: no network, a refused login or an error answer of the server.
 */
class BookmarkDAOException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : Exception(message, cause)
