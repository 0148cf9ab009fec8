package com.calravel.rbm.impl;

import java.util.Collections;
import java.util.List;

/**
 * An XML answer that is a list of items.
 */
public abstract class ListResponse<T> {
    /**
     * Subclasses return the list bound to their repeated XML entries.
     */
    public abstract List<T> getList();

    /** The items, or an empty list for no answer. */
    public static <T> List<T> extract(ListResponse<T> response) {
        return response == null ? Collections.emptyList() : response.getList();
    }
}
