package com.calravel.commons.android.app;

/**
 * Receives the result of a background request on the main thread.
 */
public interface RequestListener<T> {
    void onRequestSuccess(T result);

    /**
     * The exception's cause is what the request's loading threw.
     */
    void onRequestFailure(RequestException exception);
}
