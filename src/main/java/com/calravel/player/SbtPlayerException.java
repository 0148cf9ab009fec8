package com.calravel.player;

/**
 * A player failure as listeners receive it: a message and/or cause, plus optional details
 * (for example a {@code YtError} of the YouTube player).
 */
public class SbtPlayerException extends Exception {

    private final Object details;

    public SbtPlayerException(String message) {
        this(message, null, null);
    }

    public SbtPlayerException(Throwable cause) {
        // The message is cause.toString(), or "null" when cause is null.
        this(String.valueOf(cause), cause, null);
    }

    public SbtPlayerException(String message, Throwable cause, Object details) {
        // Without a message, the details' string is the message; with neither, it is "null".
        super(message != null ? message : String.valueOf(details), cause);
        this.details = details;
    }

    public Object getDetails() {
        return details;
    }
}
