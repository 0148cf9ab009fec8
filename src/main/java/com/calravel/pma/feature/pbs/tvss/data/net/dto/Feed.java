package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import java.util.ArrayList;
import java.util.List;

/** One channel of a station in a TVSS day: its short name (e.g. "WXXXDT2") and its listings in order. */
public class Feed {
    public String short_name;
    public String full_name;
    /**
     * Starts empty, so a feed sent without a listings field can still be iterated.
     */
    public List<Listing> listings = new ArrayList<>();
}
