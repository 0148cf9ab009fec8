package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.annimon.stream.function.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/** A station's TVSS day: one feed per channel. {@link #date} is the requested day, set after loading. */
public class Schedule {
    public List<Feed> feeds = new ArrayList<>();

    /**
     * Not part of the JSON; only setDate and deepCopy set it.
     */
    public transient DateTime date;

    /** Sets the day and gives every listing its start date-time on it. */
    public void setDate(DateTime date) {
        this.date = date;
        // Call this after the feeds are loaded; listings added later get no dateTime.
        forEachListing(listing -> listing.setDay(date));
    }

    public void forEachListing(Consumer<Listing> action) {
        for (Feed feed : feeds) {
            for (Listing listing : feed.listings) action.accept(listing);
        }
    }

    /** The listings of the feed whose short name is {@code shortName} (any case), or none. */
    public List<Listing> searchFeedListingsByShortName(String shortName) {
        for (Feed feed : feeds) {
            // The first match wins; a feed without a short name is skipped.
            if (feed.short_name != null && feed.short_name.equalsIgnoreCase(shortName)) return feed.listings;
        }
        // Returns an immutable empty list, not null, so callers can iterate without a check.
        return Collections.emptyList();
    }

    /** A copy whose listings and images can be changed without touching this one. */
    public Schedule deepCopy(Listing.ImageMapper imageMapper) {
        final Schedule copy = new Schedule();
        for (Feed feed : feeds) {
            final Feed feedCopy = new Feed();
            feedCopy.short_name = feed.short_name;
            feedCopy.full_name = feed.full_name;
            for (Listing listing : feed.listings) feedCopy.listings.add(listing.deepCopy(imageMapper));
            copy.feeds.add(feedCopy);
        }
        // The date is shared, which Joda's immutability allows.
        copy.date = date;
        return copy;
    }
}
