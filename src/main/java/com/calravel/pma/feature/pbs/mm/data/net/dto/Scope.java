package com.calravel.pma.feature.pbs.mm.data.net.dto;

/** One audience of a show, e.g. "national", "local" or "kids". */
public class Scope {
    /**
     * The field name matches the JSON key that Gson fills.
     */
    public String scope;
}
