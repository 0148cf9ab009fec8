/*
 * Declares the Media Manager endpoints as a Retrofit interface whose methods return RxJava Singles
 * of the typed answers in Responses. Path ids are filled into relative paths, and enum values
 * become query strings by their constant names. This is why the constants are spelled exactly as
 * the service expects them.
 */
package com.calravel.pma.feature.pbs.mm.data.net;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pra.common.retrofit.ParamSet;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/** PBS Media Manager requests; paths are relative to the service's base URL. */
public interface Api {

    /**
     * Constant names are the wire values: Gson reads them from JSON by name, and Retrofit writes
     * them into queries through toString(), which for an enum is its name.
     */
    enum DataType { show, season, episode, special, asset, franchise }

    enum AssetType { full_length, clip, preview }

    /**
     * Sort keys are spelled as the service expects them; a leading minus reverses the order.
     */
    enum AssetSort {
        encored_on;

        /** Newest first, e.g. "-encored_on". */
        public String desc() {
            return "-" + name();
        }
    }

    @GET("shows/{id}/")
    Single<Responses.Show> getShow(@Path("id") String showId);

    @GET("shows/{id}/seasons/")
    Single<Responses.Seasons> getSeasons(@Path("id") String showId);

    @GET("shows/{id}/specials/")
    Single<Responses.Episodes> getSpecials(@Path("id") String showId);

    @GET("seasons/{id}/episodes/")
    Single<Responses.Episodes> getEpisodes(@Path("id") String seasonId);

    @GET("seasons/{id}/assets/")
    Single<Responses.Assets> getSeasonAssets(@Path("id") String seasonId, @Query("type") AssetType... types);

    @GET("shows/{id}/assets/")
    Single<Responses.Assets> getShowAssets(@Path("id") String showId, @Query("type") AssetType... types);

    /**
     * Retrofit leaves out null query values, so a null sort or availability list drops that
     * parameter. pageSize is a primitive, so it is always sent.
     */
    @GET("assets/")
    Single<Responses.Assets> getAssets(@Query("show-id") String showId,
                                       @QueryMap ParamSet params,
                                       @Query("availability") List<String> availability,
                                       @Query("sort") String sort,
                                       @Query("page-size") int pageSize,
                                       @Query("type") AssetType... types);

    @GET("assets/{id}/")
    Single<Responses.Asset> getAsset(@Path("id") String assetId);
}
