package com.calravel.exception;

/**
 * Signing in failed: the login is taken or the credentials were refused.
 */
public class LoginException extends Exception {
    /**
     * The message is the only detail carried; no cause is chained.
     */
    public LoginException(String message) {
        super(message);
    }
}
