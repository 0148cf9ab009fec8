/*
 * Gives each response shape its own concrete subclass, so the full generic type survives at
 * runtime. That lets Retrofit, Gson, and doRawRequest's Class argument parse data into the right
 * attribute classes.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

/** The answer type of each Media Manager request. */
public final class Responses {
    private Responses() {
    }

    public static class Show extends Response<Response.Value<Attrs.Show>> {
    }

    public static class Seasons extends Response<Response.Array<Attrs.Season>> {
    }

    public static class Episodes extends Response<Response.Array<Attrs.Episode>> {
    }

    public static class Assets extends Response<Response.Array<Attrs.Asset>> {
    }

    public static class Asset extends Response<Response.Value<Attrs.Asset>> {
    }
}
