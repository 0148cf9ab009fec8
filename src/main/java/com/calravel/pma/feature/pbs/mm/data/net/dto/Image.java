package com.calravel.pma.feature.pbs.mm.data.net.dto;

/** A picture of a show or asset: its URL and its profile (e.g. "show-mezzanine16x9"). */
public class Image {
    /**
     * The field names match the JSON keys that Gson fills.
     */
    public String image;
    public String profile;
}
