/*
 * Builds one Retrofit stack for Media Manager on first use of api() or aux(). Its OkHttp
 * interceptor adds a Basic Authorization header to every request, built from the station's client
 * id and secret resources. api() hands out the shared typed Api. Aux fetches page-link URLs as raw
 * bodies through the same client and parses them with the same Gson, so getAllSeasons can walk
 * next links recursively and merge every page into the first. Static helpers report whether
 * credentials exist and which availability values a listing should request, depending on whether
 * Passport is enabled.
 */
package com.calravel.pma.feature.pbs.mm.data.net;

import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Single;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.threeten.bp.ZonedDateTime;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * PBS Media Manager client: {@link #api()} for the plain requests, {@link #aux()} for those that
 * follow page links. Requests are signed with the station's client credentials.
 */
public class PbsMediaManager {

    /**
     * Returns the same instance on every call; the first call triggers construction of the whole
     * Holder stack.
     */
    public Api api() {
        return Holder.API;
    }

    /**
     * A new Aux on each call is cheap, since Aux keeps no fields and uses only the shared Holder
     * objects.
     */
    public Aux aux() {
        return new Aux();
    }

    /** True when the station has Media Manager credentials. */
    public static boolean isConfigured() {
        // Both resources must be non-empty; if either is empty, the check reports the station as
        // not configured.
        return !Res.str(R.string.pbs__mm_client_id).isEmpty() && !Res.str(R.string.pbs__mm_client_secret).isEmpty();
    }

    public static boolean isPassportEnabled() {
        return Dependencies.get().pbsPassportManager().isPassportEnabled();
    }

    /** The availabilities a listing asks for: members-only ones only while Passport is on. */
    public static List<String> availabilityFilter() {
        // A fresh list is built on each call. With Passport off the result is ["public"]; with
        // Passport on it is ["public", "all_members", "station_members"].
        final List<String> filter = new ArrayList<>();
        filter.add("public");
        if (isPassportEnabled()) {
            filter.add("all_members");
            filter.add("station_members");
        }
        return filter;
    }

    public static class Aux {

        /** Every season of a show, following the page links. */
        public Single<Responses.Seasons> getAllSeasons(String showId) {
            return Holder.API.getSeasons(showId).flatMap(this::appendNextPages);
        }

        /**
         * Recurses once per remaining page. The next page's own followers are merged into it
         * first, then into this page, so the data stays in page order. For pages A, B and C: C
         * comes back unchanged, B gains C's data, and A gains the data of B and C.
         */
        private Single<Responses.Seasons> appendNextPages(Responses.Seasons page) {
            if (page.next() == null) {
                return Single.just(page);
            }
            return doRawRequest(page.next(), Responses.Seasons.class)
                    .flatMap(this::appendNextPages)
                    .map(rest -> {
                        page.data.addAll(rest.data);
                        // This takes the links of the last page, whose next is null, so the merged
                        // result reports that no further page exists.
                        page.links = rest.links;
                        return page;
                    });
        }

        /** A request to a full URL (a page link), its answer read as {@code type}. */
        public <R> Single<R> doRawRequest(String url, Class<R> type) {
            // Reading through the shared GSON means the ZonedDateTime adapter applies to these
            // pages too. try-with-resources closes the body after parsing, even if parsing throws.
            return Holder.RAW.get(url).map(body -> {
                try (ResponseBody b = body) {
                    return Holder.GSON.fromJson(b.charStream(), type);
                }
            });
        }
    }

    interface Raw {
        @GET
        Single<ResponseBody> get(@Url String url);
    }

    private static final class Holder {
        static final Gson GSON = new GsonBuilder()
                .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeAdapter().nullSafe())
                .create();

        /**
         * The system property pbs.mm.baseUrl overrides the default base URL. Retrofit requires a
         * trailing slash, and the relative paths in Api resolve against this URL.
         */
        private static final Retrofit RETROFIT = new Retrofit.Builder()
                .baseUrl(System.getProperty("pbs.mm.baseUrl", "https://media.services.pbs.org/api/v1/"))
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    // The credentials are read from resources on every request. header() replaces
                    // any Authorization header the request already carries.
                    final Request signed = chain.request().newBuilder()
                            .header("Authorization", Credentials.basic(Res.str(R.string.pbs__mm_client_id), Res.str(R.string.pbs__mm_client_secret)))
                            .build();
                    return chain.proceed(signed);
                }).build())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();

        /**
         * API and RAW share one Retrofit, and therefore one OkHttp client and one signing
         * interceptor.
         */
        static final Api API = RETROFIT.create(Api.class);
        static final Raw RAW = RETROFIT.create(Raw.class);
    }

    /** ISO-8601 date-times with an offset, e.g. "2024-05-01T04:00:00Z". */
    private static final class ZonedDateTimeAdapter extends TypeAdapter<ZonedDateTime> {
        @Override
        public void write(JsonWriter out, ZonedDateTime value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public ZonedDateTime read(JsonReader in) throws IOException {
            // The null token must be consumed, or the reader would stay on it and the next read
            // would fail.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            // Parsing follows ZonedDateTime's default format, so text in any other form throws a
            // DateTimeParseException.
            return ZonedDateTime.parse(in.nextString());
        }
    }
}
