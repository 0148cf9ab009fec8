package com.calravel.pma.feature.registration.view

/**
 * Called once a user's email is known; names may be absent.
 */
interface SignInHelperCallback {
    /**
     * @param firstName Could be null.
     * @param lastName Could be null.
     */
    fun onUserFound(email: String?, firstName: String?, lastName: String?)
}
