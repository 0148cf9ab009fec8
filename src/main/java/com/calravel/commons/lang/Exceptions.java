package com.calravel.commons.lang;

/**
 * Exception helpers.
 */
public final class Exceptions {
    private Exceptions() {}

    /** The throwable itself or the first of its causes that is of this type, or null. */
    public static <T extends Throwable> T findCause(Throwable throwable, Class<T> type) {
        // Starts at the throwable itself, so it can be the match.
        Throwable t = throwable;
        while (t != null) {
            if (type.isInstance(t)) {
                // The outermost match wins; deeper causes of the same type are not reached.
                return type.cast(t);
            }
            // A cause that is its own cause ends the chain.
            t = t.getCause() == t ? null : t.getCause();
        }
        return null;
    }
}
