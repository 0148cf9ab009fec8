package com.calravel.pma.feature.pbs.mm.data.net.dto;

/** A show's link to a site or social page; {@link #profile()} names which one. */
public class Link {
    public enum Profile { facebook, instagram, twitter, pinterest, tumblr, producer, unknown }

    public String value;
    public String profile;

    public String url() {
        return value;
    }

    /** The kind of page, {@link Profile#unknown} for a profile this app has no icon for. */
    public Profile profile() {
        // Matching is case-sensitive, so "Facebook", a null or any unlisted value gives unknown.
        for (Profile p : Profile.values()) {
            if (p.name().equals(profile)) return p;
        }
        return Profile.unknown;
    }
}
