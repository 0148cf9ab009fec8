package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.ArrayList;

/** A Media Manager answer: its data and, for lists, the link to the next page. */
public class Response<D> {
    /**
     * The field names match the JSON keys that Gson fills.
     */
    public D data;
    public Links links;

    /** URL of the next page, or null on the last page. */
    public String next() {
        return links == null ? null : links.next;
    }

    public static class Links {
        public String next;
    }

    /** One object: its id, its type and its attributes. */
    public static class Value<A> {
        public String id;
        public Api.DataType type;
        public A attributes;
    }

    /**
     * The element type comes from the concrete Responses class, so Gson can read the list.
     */
    public static class Array<A> extends ArrayList<Value<A>> {
    }
}
