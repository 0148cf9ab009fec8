package com.calravel.commons.gson.traversing;

import com.annimon.stream.Exceptional;

import java.util.List;
import java.util.Map;

/**
 * Walks a tree of maps and lists as Gson reads JSON into objects, by keys; a missing step gives an
 * empty traversing, and reading a value reports the path that failed.
 */
public final class Traversing {
    private final Object value;
    private final String path;

    private Traversing(Object value, String path) {
        this.value = value;
        this.path = path;
    }

    public static Traversing of(Object value) {
        return new Traversing(value, "");
    }

    /** The member of this object under the key; empty when this is no object or has no such member. */
    public Traversing get(String key) {
        // A missing key, a null member and a value that is no map all give null, so every later
        // step stays empty too.
        final Object member = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        // The path grows by "/key", e.g. "/a/b" after get("a").get("b"), and names the spot in
        // error messages.
        return new Traversing(member, path + "/" + key);
    }

    public Exceptional<String> asString() {
        return as(String.class);
    }

    @SuppressWarnings("unchecked")
    public Exceptional<List<Object>> asList() {
        // Cast through a wildcard, since List.class carries no element type.
        return (Exceptional<List<Object>>) (Exceptional<?>) as(List.class);
    }

    private <T> Exceptional<T> as(Class<T> type) {
        // Failures are held in the Exceptional, not thrown to the caller.
        return Exceptional.of(() -> {
            if (value == null) {
                throw new IllegalStateException("Nothing at " + path);
            }
            if (!type.isInstance(value)) {
                throw new ClassCastException(path + " is " + value.getClass().getSimpleName() + ", not " + type.getSimpleName());
            }
            return type.cast(value);
        });
    }
}
