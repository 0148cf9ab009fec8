package com.calravel.pma.feature.triton.entity;

/**
 * One Triton sideband metadata event (the JSON data of a server-sent event), read by Gson.
 */
public class SidebandMetadata {

    /**
     * Fields carry the JSON names, since Gson maps them by name. Renaming one stops it from being
     * read.
     */
    public Parameters parameters;

    public static class Parameters {
        public String ad_id;
        /** Milliseconds. */
        public Integer cue_time_duration;
        /** An inline VAST document. */
        public String ad_vast;
        /** Where the VAST document is, when it is not inline. */
        public String ad_vast_url;
    }
}
