package com.calravel.pma.feature.pbs.mm.data.net.dto;

/** One encoding of an asset: its URL and its profile (e.g. "hls-720p-16x9"). */
public class Video {
    /**
     * The field names match the JSON keys that Gson fills.
     */
    public String url;
    public String profile;
}
