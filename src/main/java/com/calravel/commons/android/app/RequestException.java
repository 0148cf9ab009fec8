package com.calravel.commons.android.app;

/**
 * A background request failed; the cause tells why.
 */
public class RequestException extends Exception {
    /**
     * Wraps whatever the loading threw, as handed to RequestListener.onRequestFailure.
     */
    public RequestException(Throwable cause) {
        super(cause);
    }
}
