package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.ZonedDateTime;

/** Who may watch an asset. */
public enum Availability {
    /**
     * Gson matches these wire names, and an unknown name reads as null.
     */
    @SerializedName("public") PUBLIC,
    @SerializedName("all_members") ALL_MEMBERS,
    @SerializedName("station_members") STATION_MEMBERS,
    @SerializedName("unavailable") UNAVAILABLE;

    /** When an asset is open to one availability; a null end means open-ended. */
    public static class Window {
        /**
         * Both are read by the ZonedDateTime adapter, and are null when missing.
         */
        public ZonedDateTime start;
        public ZonedDateTime end;
    }
}
