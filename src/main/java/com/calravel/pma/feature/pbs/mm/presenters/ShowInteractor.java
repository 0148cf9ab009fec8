/*
 * Loads everything a show screen displays: header details, seasons, galleries of episodes, extras
 * and specials, and a playable video for a chosen asset. Requests go out as RxJava Singles from
 * the media manager. Their DTOs are mapped into ViewInfo lists off the main thread, and results
 * reach the screen callbacks on the main thread. Each gallery result is wrapped in a
 * PartialResponse that carries the next-page URL. A NextImpl token built from it lets loadMore
 * repeat the request through ApiCommand, with a transformer chosen by the response type. The
 * header image waits on a two-count latch until both the show request and the recent full-lengths
 * request have answered.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.google.common.base.Joiner;
import com.calravel.App;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.android.app.RequestException;
import com.calravel.commons.android.app.RequestListener;
import com.calravel.commons.android.app.RequestTask;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.funx.Either;
import com.calravel.commons.funx.Funx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.messaging.GoogleServices;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.pbs.mm.data.net.Api;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Availability;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Image;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Response;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Video;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;
import com.calravel.pra.common.retrofit.ParamSet;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Optional;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.threeten.bp.ZonedDateTime;

/**
 * Keeps two disposable groups. mRequests holds the show-wide loads. mSeasonRequests is cleared
 * whenever the recent view or a season is chosen, so replies for an earlier selection no longer
 * reach the gallery callbacks.
 */
public class ShowInteractor implements ShowScreen.Interactor {

    private static final String TAG = "ShowInteractor";

    /**
     * Page size used for the recent full-length and recent extras requests.
     */
    public static final int PAGE_SIZE = 25;
    /**
     * A single shared placeholder season with id "recent" and title "Recent". It is inserted at
     * index 0 of the seasons list whenever the show has real seasons.
     */
    private static final Response.Value<Attrs.Season> RECENT_SEASON = createRecentSeason();

    /**
     * Group 1 keeps the autoplay parameter name and group 2 keeps the closing quote and attribute.
     * The replacement therefore changes only the value between them and can insert an extra
     * parameter there.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_PARAMS = Pattern.compile("(&autoplay=)false(' allowfullscreen)");
    /**
     * Matches a protocol-relative src attribute so fixPlayerCodeUrlScheme can give it an explicit
     * https scheme.
     */
    private static final Pattern REGEX_PLAYER_CODE_FIX_URL_SCHEME = Pattern.compile("src='//");

    private final PbsMediaManager mPbsMm;
    private final ShowScreen.Interactor.Callbacks mCallbacks;
    private final HeaderImageResolver mHeaderImageResolver;

    private final CompositeDisposable mRequests;
    private final CompositeDisposable mSeasonRequests;

    /**
     * Each interactor builds its own media manager and header resolver. The resolver's latch is
     * created once and counts down from two, so its wait is tied to one loadShow run.
     */
    public ShowInteractor(final ShowScreen.Interactor.Callbacks callbacks) {
        mCallbacks = callbacks;
        mPbsMm = new PbsMediaManager();
        mHeaderImageResolver = new HeaderImageResolver();
        mRequests = new CompositeDisposable();
        mSeasonRequests = new CompositeDisposable();
    }

    @Override
    public void loadShow(final String showId) {
        // Cached because it is subscribed twice below, once for header details and once for the
        // header image. cache() lets both subscribers share one network call and one result.
        final Single<Responses.Show> showSvcRequest = mPbsMm.api().getShow(showId)
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .cache();
        final Single<PartialResponse> fullLengthSvcRequest = requestRecentFullLengths(showId)
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        final Single<Responses.Seasons> seasonsSvcRequest = mPbsMm.aux().getAllSeasons(showId)
                                                                  .observeOn(AndroidSchedulers.mainThread())
                                                                  .cache();

        // Episodes are mapped by transformEpisodes before the 100 ms delay and the switch to the
        // main thread. Its PartialResponse type is Episodes, so later pages of specials also use
        // the episode transformer.
        final Single<PartialResponse> specialsSvcRequest = mPbsMm.api().getSpecials(showId)
                                                                     .map(ShowInteractor::transformEpisodes)
                                                                     .delay(100, TimeUnit.MILLISECONDS)
                                                                     .observeOn(AndroidSchedulers.mainThread());

        // The seasons reply does more than fill a list: onSeasonsLoaded decides whether recent
        // galleries or show extras are requested next.
        mRequests.addAll(
                // specials
                specialsSvcRequest.subscribe(callback(ShowScreen.Gallery.SPECIALS)),

                // header details
                showSvcRequest.subscribe(this::onShowRequestResult, mCallbacks::onShowError),

                // seasons
                seasonsSvcRequest.subscribe(d -> onSeasonsLoaded(d, showId), mCallbacks::onSeasonsError)
        );

        // header image
        mRequests.addAll(
                fullLengthSvcRequest.subscribe(d -> mHeaderImageResolver.trackEpisodesResponse(d.data), e -> mHeaderImageResolver.skipOne()),
                showSvcRequest.subscribe(d -> mHeaderImageResolver.trackShowResponse(searchImage(d.data.attributes.images, "show-mezzanine16x9")), e -> mHeaderImageResolver.skipOne())
        );
        // Starts the resolver task, which blocks until both header-image subscriptions above have
        // counted down once, on success or on error through skipOne. Its outcome is delivered to
        // OnHeaderImageListener.
        mHeaderImageResolver.execute(new OnHeaderImageListener());
    }

    @Override
    public void loadRecent(String showId) {
        // Clearing disposes any pending season-level requests before new ones are added.
        mSeasonRequests.clear();
        // The 25 newest full-length assets go to the EPISODES gallery. The 25 newest clips and
        // previews go to EXTRAS, emitted 300 ms later.
        mSeasonRequests.addAll(
                requestRecentFullLengths(showId).observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(callback(ShowScreen.Gallery.EPISODES)),

                requestRecentExtra(showId).delay(300, TimeUnit.MILLISECONDS)
                                          .observeOn(AndroidSchedulers.mainThread())
                                          .subscribe(callback(ShowScreen.Gallery.EXTRAS))
        );
    }

    @Override
    public void loadSeason(final String seasonId) {
        // Clearing disposes any pending season-level requests before new ones are added.
        mSeasonRequests.clear();
        // Season episodes pass through transformEpisodes, and the season's clips and previews pass
        // through transformAssets. The extras are delayed by 200 ms.
        mSeasonRequests.addAll(
                mPbsMm.api().getEpisodes(seasonId).map(ShowInteractor::transformEpisodes)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(callback(ShowScreen.Gallery.EPISODES)),

                mPbsMm.api().getSeasonAssets(seasonId, Api.AssetType.clip, Api.AssetType.preview)
                      .map(ShowInteractor::transformAssets).delay(200, TimeUnit.MILLISECONDS)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(callback(ShowScreen.Gallery.EXTRAS))
        );
    }

    @Override
    public void loadMore(ShowScreen.Interactor.Next next) {
        // Only tokens created by NextImpl.from can be followed. Any other Next implementation is
        // ignored without a callback.
        if (next instanceof NextImpl) {
            loadGenericData(buildCommand((NextImpl)next));
        }
    }

    @Override
    public void getVideo(final String assetId) {
        // Added to mRequests, not mSeasonRequests, so changing season does not cancel a pending
        // video lookup.
        mRequests.add(mPbsMm.api().getAsset(assetId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onSingleAssetRequestResult, mCallbacks::onGetVideoError));
    }

    /**
     * Sends a raw GET to the stored next-page URL and deserializes the body as the command's type.
     * It then applies the command's transformer and hands the result or error to onCallback on the
     * main thread. The cast is unchecked because type is a reflective Type; the commands built
     * here carry either the Assets or the Episodes class.
     */
    @SuppressWarnings("unchecked")
    private <R, T> void loadGenericData(ApiCommand<R, T> apiCommand) {
        mRequests.add(mPbsMm.aux().doRawRequest(apiCommand.url, (Class<R>) apiCommand.type)
                            .map(apiCommand::transformer)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(apiCommand.onCallback));
    }

    /**
     * Called only when the show has no seasons. It fills the SHOW_EXTRAS gallery with the show's
     * clips and previews.
     */
    private void loadShowExtra(final String showId) {
        mRequests.add(mPbsMm.api().getShowAssets(showId, Api.AssetType.clip, Api.AssetType.preview)
                            .map(ShowInteractor::transformAssets)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(callback(ShowScreen.Gallery.SHOW_EXTRAS)));
    }

    @SuppressWarnings("Convert2MethodRef")
    private Single<PartialResponse> requestRecentFullLengths(String showId) {
        // Newest first by encored_on, limited by the manager's availability filter and PAGE_SIZE.
        // No scheduler is set here; callers add observeOn themselves.
        return mPbsMm.api().getAssets(showId, ParamSet.empty(),
                                      PbsMediaManager.availabilityFilter(),
                                      Api.AssetSort.encored_on.desc(), PAGE_SIZE, Api.AssetType.full_length)
                     .map(ShowInteractor::transformAssets);
    }

    @SuppressWarnings("Convert2MethodRef")
    private Single<PartialResponse> requestRecentExtra(String showId) {
        // Same query as requestRecentFullLengths, but for clips and previews.
        return mPbsMm.api().getAssets(showId, ParamSet.empty(),
                                      PbsMediaManager.availabilityFilter(),
                                      Api.AssetSort.encored_on.desc(), PAGE_SIZE, Api.AssetType.clip, Api.AssetType.preview)
                     .map(ShowInteractor::transformAssets);
    }

    /**
     * The header image is the 16x9 mezzanine profile and is null when the show has no image with
     * that profile.
     */
    private void onShowRequestResult(final Responses.Show result) {
        final ViewInfo info = new ViewInfo();
        info.title = result.data.attributes.title;
        info.description = result.data.attributes.description_long;
        info.image = ShowInteractor.searchImage(result.data.attributes.images, "show-mezzanine16x9");

        // processLinks removes links with an unknown profile from the response's own list and
        // returns that same list.
        final List<Link> analyticsLinks = processLinks(result);

        final boolean isKidsAudience = ShowInteractor.containsKidsScope(result.data.attributes.audience);
        mCallbacks.onShowResult(info, analyticsLinks, isKidsAudience);
    }

    /**
     * With no seasons, only show extras are loaded. Otherwise the Recent placeholder is prepended
     * to the response list and the recent galleries are requested. Either way the seasons are
     * reported with index 0 selected, which is Recent whenever real seasons exist.
     */
    private void onSeasonsLoaded(final Responses.Seasons data, String showId) {
        if (data.data.isEmpty()) {
            loadShowExtra(showId);
        } else {
            data.data.add(0, RECENT_SEASON);
            loadRecent(showId);
        }

        mCallbacks.onSeasonsResult(transformSeasons(data), 0);
    }

    /**
     * A null ViewInfo shows a toast and returns. Neither onGetVideoResult nor onGetVideoError is
     * called in that case.
     */
    void onSingleAssetRequestResult(@NonNull final Responses.Asset response) {
        final ViewInfo info = createVideoViewInfo(response);
        if (info == null) {
            App.toast("No proper video was found");
        }
        if (info == null) {
            return;
        }

        mCallbacks.onGetVideoResult(info);
    }

    /**
     * Picks the availability to play, then either the matching video list (right) or the asset's
     * repaired player code (left). A list is reduced to one SelectedVideo. Returns null when the
     * chosen side is empty: no usable video URL, or no player code to fall back on.
     */
    @Nullable
    public static ViewInfo createVideoViewInfo(@NonNull Responses.Asset response) {
        final Attrs.Asset attrs = response.data.attributes;
        // STATION_MEMBERS is used when the asset is anything but public or the user is authorized;
        // otherwise PUBLIC. For example, a public asset watched by a signed-out user selects the
        // PUBLIC list.
        final Availability availability = isPassport(response.data.attributes) || isUserAuthorized() ? Availability.STATION_MEMBERS : Availability.PUBLIC;
        final Either<Optional<String>, List<Video>> selectedVideosOrRawPlayerCode = selectVideos(response.data, availability);
        final Either<Optional<String>, Optional<SelectedVideo>> selectedVideo = selectedVideosOrRawPlayerCode.map(v -> ShowInteractor.selectProperVideoForAsset(availability, response, v));

        if ((selectedVideo.isRight() && !selectedVideo.getRight().isPresent())) {
            Log.w(TAG, "video url is null");
            return null;
        }
        if (selectedVideo.isLeft() && !selectedVideo.getLeft().isPresent()) {
            Log.w(TAG, "no any info for recover is available");
            return null;
        }

        final ViewInfo info = new ViewInfo();
        ShowInteractor.setupChapters(info, attrs);
        ShowInteractor.setupInfo(info, response.data);
        // Both sides were checked for presence above, so get() cannot throw. info.video ends up
        // holding either the player code string or a SelectedVideo.
        info.video = selectedVideo.mapBoth(e -> e.get(), u -> u.get());
        // The ad tag depends on the asset attributes and the current authorization state.
        info.adTagUrl = Util.formAdTagUrl(attrs, ShowInteractor.isUserAuthorized());
        return info;
    }

    static Optional<SelectedVideo> selectProperVideoForAsset(Availability availability, @NonNull Responses.Asset data, List<Video> availableVideos) {
        return ShowInteractor.selectProperVideo(availableVideos, availability, data.data.id);
    }

    /**
     * Select video with proper profile from list of the videos with a specific availability.
     *
     * @param urlDetails    list of all the video urls
     * @param expectedAvail availability of source urls
     * @return selected video urls, or empty if there are no videos or the selected one has no url
     */
    private static Optional<SelectedVideo> selectProperVideo(final List<Video> urlDetails, final Availability expectedAvail, final String assetId) {
        // An empty list is reported as a non-fatal crash with the asset id and availability. The
        // empty result makes createVideoViewInfo return null.
        if (urlDetails.isEmpty()) {
            GoogleServices.reportCrash(new IllegalStateException(String.format("No videos available for asset id=\"%s\" and availability=\"%s\"", assetId, expectedAvail)));
            return Optional.empty();
        } else {
            // Matches the videos against the device's ordered profile list. If no profile matches,
            // the first video in the list is used.
            final Video bestSuitableForAll = CollectionUtils.firstMatchOpt(urlDetails, Arrays.asList(getVideoProfiles()), (v, profile) -> profile.equals(v.profile))
                                                            .or(() -> {
                                                                Log.i(TAG, "Can't find matching video, used first available");
                                                                return urlDetails.get(0);
                                                            });

            // A second pick for casting, using a list that ranks mp4 profiles ahead of HLS, with
            // the same first-video fallback.
            final Video bestSuitableForChromecast = CollectionUtils.firstMatchOpt(urlDetails, Arrays.asList(getVideoProfilesForChromeCast()), (v, profile) -> profile.equals(v.profile))
                                                                   .or(() -> {
                                                                       Log.i(TAG, "Can't find matching video, used first available");
                                                                       return urlDetails.get(0);
                                                                   });

            // The result is empty when the main pick has a null URL, even if the cast pick has
            // one. The cast URL itself may be null.
            return Optional.ofNullable(bestSuitableForAll.url)
                           .map(url -> createSelectedVideo(bestSuitableForChromecast, url));
        }
    }

    static SelectedVideo createSelectedVideo(Video bestSuitableForChromecast, String url) {return new SelectedVideo(url, bestSuitableForChromecast.url);}

    private static boolean isUserAuthorized() {
        return Dependencies.get().pbsPassportManager().isUserAuthorized();
    }

    /**
     * @return Either:
     * - the asset's player code (possibly empty) if no videos of the required availability type are found
     * - list of all videos of the required availability type
     */
    private static Either<Optional<String>, List<Video>> selectVideos(final Response.Value<Attrs.Asset> data, final Availability availability) {
        // Example: STATION_MEMBERS requested and the map has only an ALL_MEMBERS entry, so the
        // ALL_MEMBERS list is returned. PUBLIC requested with no PUBLIC entry, or a null map,
        // yields the player code instead. An entry holding an empty list is still returned as
        // right, so selectProperVideo later reports it.
        final EnumMap<Availability, List<Video>> videos = data.attributes.videos;

        if (videos == null) {
            return Either.left(videoPlayerCode(data));

        } else {
            List<Video> availabilityVideos = videos.get(availability);

            if (availability == Availability.STATION_MEMBERS && availabilityVideos == null) {
                // no station member videos, fall back to all members videos
                availabilityVideos = videos.get(Availability.ALL_MEMBERS);
            }

            if (availabilityVideos != null) {
                return Either.right(availabilityVideos);
            } else {
                return Either.left(videoPlayerCode(data));
            }
        }
    }

    /**
     * A null or empty player code gives an empty Optional. Otherwise the src scheme is repaired
     * first, then the autoplay value and callsign.
     */
    private static Optional<String> videoPlayerCode(final Response.Value<Attrs.Asset> data) {
        return Funx.optional(data.attributes.player_code)
                   .filterNot(String::isEmpty)
                   .map(ShowInteractor::lambdaFixPlayerCodeUrlScheme)
                   .map(ShowInteractor::lambdaFixPlayerCodeCallsign)
                   .toJava();
    }

    private static String fixPlayerCodeUrlScheme(final String value) {
        return REGEX_PLAYER_CODE_FIX_URL_SCHEME.matcher(value).replaceAll("src='https://");
    }

    private static String fixPlayerCodeCallsign(final String value) {
        // The callsign comes from a string resource and is added only when non-empty. With
        // callsign ABC, "&autoplay=false' allowfullscreen" becomes "&autoplay=true&callsign=ABC'
        // allowfullscreen".
        final String callsign = Res.str(com.calravel.R.string.pbs__callsign);
        final String callsignParam = LangUtils.isNotEmpty(callsign) ? "&callsign=" + callsign : "";
        return REGEX_PLAYER_CODE_FIX_URL_PARAMS.matcher(value).replaceAll("$1true" + callsignParam + "$2");
    }

    /**
     * Episodes without a valid full-length asset are skipped. processEnclosingAssets reduces the
     * asset list to that one asset, so get(0) below is it. Example: ordinal 3 with duration 3725
     * gives the subtitle "Ep3 | 1h 02m 05s". The subtitle is set before setupInfo, so
     * setupAssetSubtitle does not overwrite it.
     */
    private static PartialResponse transformEpisodes(@NonNull final Responses.Episodes in) {
        final List<ViewInfo> ret = new ArrayList<>(in.data.size());
        for (final Response.Value<Attrs.Episode> e : in.data) {
            if (!processEnclosingAssets(e)) {
                continue;
            }

            final ViewInfo info = new ViewInfo();
            info.parentId = e.id;
            info.title = e.attributes.title;

            String s = Api.DataType.special == e.type ? "Special" : ("Ep" + e.attributes.ordinal);

            final Response.Value<Attrs.Asset> asset = e.attributes.assets.get(0);

            final int duration = asset.attributes.duration;
            if (duration > 0) {
                s += " | " + formatDuration(duration);
            }
            info.subtitle = s;

            setupInfo(info, asset);
            ret.add(info);
        }
        // Tagging the result with the Episodes class makes loadMore transform later pages with
        // transformEpisodes as well.
        return new PartialResponse(Responses.Episodes.class, ret, in.next());
    }

    /**
     * Mutates the episode: on the first full-length child that is valid to show, the asset list is
     * replaced by a new array holding only that child. Returns false for a null or empty asset
     * list, or when no child qualifies.
     */
    private static boolean processEnclosingAssets(final Response.Value<Attrs.Episode> e) {
        if (LangUtils.isEmpty(e.attributes.assets)) {
            return false;
        }

        for (final Response.Value<Attrs.Asset> child : e.attributes.assets) {
            if (child.attributes.object_type == Api.AssetType.full_length && isValidToShow(child.attributes)) {
                e.attributes.assets = new Response.Array<>();
                e.attributes.assets.add(child);
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only assets that are currently available and allowed by the passport setting. The
     * next-page URL is copied unchanged.
     */
    private static PartialResponse transformAssets(@NonNull final Responses.Assets in) {
        final List<ViewInfo> ret = new ArrayList<>(in.data.size());
        for (final Response.Value<Attrs.Asset> a : in.data) {
            if (!isValidToShow(a.attributes)) {
                continue;
            }

            final ViewInfo info = new ViewInfo();
            setupInfo(info, a);

            ret.add(info);
        }
        return new PartialResponse(Responses.Assets.class, ret, in.next());
    }

    private static boolean isValidToShow(final Attrs.Asset a) {
        // An asset passes when it is currently available and is either public or passport is
        // enabled.
        return isAvailable(a) && isPassportOk(a);
    }

    private static boolean isAvailable(final Attrs.Asset a) {
        return Availability.UNAVAILABLE != getAvailability(a);
    }

    /**
     * True for every availability except PUBLIC, so an UNAVAILABLE asset also counts as passport
     * here.
     */
    private static boolean isPassport(final Attrs.Asset asset) {
        return Availability.PUBLIC != getAvailability(asset);
    }

    private static boolean isPassportOk(final Attrs.Asset a) {
        return PbsMediaManager.isPassportEnabled() || !isPassport(a);
    }

    /**
     * A stored window other than UNAVAILABLE is trusted as is. Otherwise the windows are evaluated
     * against the current time.
     */
    private static Availability getAvailability(final Attrs.Asset a) {
        final Availability window = a.availability_window;
        return window != null && window != Availability.UNAVAILABLE ? window : calcWindowFromAvailabilities(ZonedDateTime.now(), a.availabilities);
    }

    /**
     * Checks PUBLIC, then ALL_MEMBERS, then STATION_MEMBERS and returns the first whose window
     * contains the time. Example: if the public window ended yesterday and the all-members window
     * is open, the result is ALL_MEMBERS. A null map or no open window gives UNAVAILABLE.
     */
    private static Availability calcWindowFromAvailabilities(ZonedDateTime time, EnumMap<Availability, Availability.Window> availabilityWindows) {
        if (availabilityWindows == null) {
            return Availability.UNAVAILABLE;
        }
        return Stream.of(Availability.PUBLIC, Availability.ALL_MEMBERS, Availability.STATION_MEMBERS)
                     .filter(a -> isDateInWindow(time, availabilityWindows.get(a)))
                     .findFirst()
                     .orElse(Availability.UNAVAILABLE);
    }

    private static boolean isDateInWindow(ZonedDateTime time, Availability.Window window) {
        return window != null && isDateInInterval(time, window.start, window.end);
    }

    /**
     * Both bounds are exclusive, so a time exactly at start is outside. A null start means never
     * open, and a null end means open-ended.
     */
    private static boolean isDateInInterval(final ZonedDateTime now, @Nullable final ZonedDateTime start, @Nullable final ZonedDateTime end) {
        if (start == null) {
            return false;
        } else {
            return now.isAfter(start) && (end == null || now.isBefore(end));
        }
    }

    private static List<Link> processLinks(final Responses.Show data) {
        final List<Link> links = data.data.attributes.links;

        final Iterator<Link> it = links.iterator();
        while (it.hasNext()) {
            final Link l = it.next();
            if (l.profile() == Link.Profile.unknown) {
                it.remove();
            }
        }

        return links;
    }

    /**
     * The isTablet boolean resource picks the list. Tablets rank 1080p HLS first, phones rank 720p
     * HLS first.
     */
    static String[] getVideoProfiles() {
        if (Ctx.res().getBoolean(com.calravel.R.bool.isTablet)) {
            return getTabletVideoProfilesForDevice();
        } else {
            return getPhoneVideoProfilesForDevice();
        }
    }

    private static String[] getPhoneVideoProfilesForDevice() {
        return new String[]{
                "hls-720p-16x9",
                "hls-16x9-720p",
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "iphone-16x9",
                "ipad-16x9",
                "iphone-4x3",
                "hls-4x3-720p",
                "ipad-4x3",
                "mirror-mpeg-4-500kbps"
        };
    }

    private static String[] getTabletVideoProfilesForDevice() {
        return new String[]{
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "hls-720p-16x9",
                "hls-16x9-720p",
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "ipad-16x9",
                "iphone-16x9",
                "ipad-4x3",
                "hls-4x3-720p",
                "iphone-4x3",
                "mirror-mpeg-4-500kbps"
        };
    }

    /**
     * Ranks mp4 profiles ahead of the HLS ones, the reverse of the device lists.
     */
    private static String[] getVideoProfilesForChromeCast() {
        return new String[]{
                "mp4-baseline-16x9",
                "mp4-16x9-baseline",
                "mp4-720p-16x9",
                "mp4-16x9-720p",
                "ipad-16x9",
                "iphone-16x9",
                "ipad-4x3",
                "hls-4x3-720p",
                "iphone-4x3",
                "mirror-mpeg-4-500kbps",
                "hls-1080p-16x9",
                "hls-16x9-1080p",
                "hls-720p-16x9",
                "hls-16x9-720p"
        };
    }

    /**
     * Each season's id is carried to the view. A season with no title gets "Season <ordinal>", so
     * ordinal 2 becomes "Season 2"; the Recent placeholder keeps its own title.
     */
    static List<ViewInfo> transformSeasons(final Responses.Seasons in) {
        final List<ViewInfo> ret = new ArrayList<>(in.data.size());
        for (final Response.Value<Attrs.Season> s : in.data) {
            final ViewInfo info = new ViewInfo();
            info.id = s.id;
            info.title = LangUtils.isNotEmpty(s.attributes.title) ? s.attributes.title : "Season " + s.attributes.ordinal;
            ret.add(info);
        }
        return ret;
    }

    private static void setupInfo(final ViewInfo info, final Response.Value<Attrs.Asset> data) {
        // Sets the view id from the asset value; the remaining fields come from its attributes.
        info.id = data.id;
        setupInfoFromAttrs(info, data.attributes);
    }

    /**
     * Fills the view fields from the asset attributes. The web page stays null when the slug is
     * null. A subtitle already set by the caller is kept. Show slug and title are read from the
     * parent tree's show attributes.
     */
    private static void setupInfoFromAttrs(final ViewInfo info, final Attrs.Asset a) {
        info.passport = isPassport(a);
        info.slug = a.slug;
        info.title = a.title;
        info.description = a.description_long;
        info.webPage = Funx.optional(a.slug)
                           .map(ShowInteractor::toPbsWebPage).orNull();

        if (info.subtitle == null) {
            setupAssetSubtitle(info, a);
        }
        info.scopes = Util.getAudience(a.parent_tree);
        info.showSlug = Util.getShowAttrs(a.parent_tree).get("slug").asString().get();
        info.showTitle= Util.getShowAttrs(a.parent_tree).get("title").asString().get();

        setupImage(info, a);
    }

    /**
     * Builds the asset's web page address by appending the slug to a fixed video path.
     */
    static String toPbsWebPage(String slug) {
        return "http://www.pbs.org/video/" + slug;
    }

    /**
     * Chapter starts are converted from seconds to milliseconds and truncated, so 12.5 becomes
     * 12500. With no chapters, info.chapters is left untouched.
     */
    private static void setupChapters(final ViewInfo info, final Attrs.Asset data) {
        if (LangUtils.isNotEmpty(data.chapters)) {
            info.chapters = new long[data.chapters.size()];
            for (int i = 0; i < data.chapters.size(); ++i) {
                //noinspection NumericCastThatLosesPrecision
                info.chapters[i] = (long)(data.chapters.get(i).start * 1000);
            }
        }
    }

    /**
     * Builds the subtitle from the parent tree. A special parent gives "Special". Otherwise the
     * object type decides: "Clip", "Preview", an empty string, or for full-length "S<season>
     * Ep<episode>". A season parent then appends ": S<n>", and a positive duration appends it
     * formatted. Example: season 2, episode 5, 59 seconds gives "S2 Ep5 | 00m 59s".
     */
    private static void setupAssetSubtitle(final ViewInfo info, final Attrs.Asset a) {
        String s = a.parent_tree.type == Api.DataType.special ? "Special" : "";

        if (a.parent_tree.type != Api.DataType.special && a.object_type != null) {
            switch (a.object_type) {
                case full_length:
                    // Parent attributes are an untyped map whose numbers are read as Double, hence
                    // the casts and intValue().
                    final Map<String, Object> attrs = (Map)a.parent_tree.attributes;
                    final Double ordinal = (Double)attrs.get("ordinal");
                    final String u = ordinal != null ? "Ep" + ordinal.intValue() : "Ep";

                    final Map<String, Object> season = (Map)attrs.get("season");
                    final String idxSeason = season != null ? "S" + ((Double)((Map)season.get("attributes")).get("ordinal")).intValue()
                                                            : null;

                    // skipNulls drops the season part when no season is present, leaving just
                    // "Ep5" or "Ep".
                    s = Joiner.on(' ').skipNulls().join(idxSeason, u);
                    break;
                case clip:
                    s = "Clip";
                    break;
                case preview:
                    s = "Preview";
                    break;
                default:
                    s = "";
                    break;
            }
        }

        // Applies to any object type, so a clip under season 3 reads "Clip: S3".
        final boolean isSeason = Api.DataType.season == a.parent_tree.type;
        if (isSeason) {
            final Object oIdx = ((Map)a.parent_tree.attributes).get("ordinal");
            if (oIdx instanceof Double) {
                s += ": S" + ((Double)oIdx).intValue();
            }
        }
        if (a.duration > 0) {
            s += " | " + formatDuration(a.duration);
        }
        info.subtitle = s;
    }

    /**
     * The hour part appears only when non-zero, while minutes and seconds are always two digits.
     * For example, 59 gives "00m 59s" and 3725 gives "1h 02m 05s".
     */
    private static String formatDuration(final int t) {
        String s = "";

        final int hours = t / 3600;
        if (hours > 0) {
            s += hours + "h ";
        }

        final int onlyMin = t - hours * 3600;
        final int mins = onlyMin / 60;
        s += String.format("%02dm ", mins);

        final int sec = t - (hours * 3600 + mins * 60);
        s += String.format("%02ds", sec);

        return s;
    }

    private static void setupImage(final ViewInfo info, final Attrs.Asset a) {
        // Uses the first image regardless of profile and leaves info.image unchanged when there
        // are no images.
        if (LangUtils.isNotEmpty(a.images)) {
            info.image = a.images.get(0).image;
        }
    }

    /**
     * Returns the first image whose profile equals the argument, or null when none matches.
     */
    public static String searchImage(Iterable<Image> images, String profile) {
        for (Image image : images) {
            if (LangUtils.equals(profile, image.profile)) {
                return image.image;
            }
        }
        return null;
    }

    /**
     * True when any audience scope equals "kids".
     */
    public static boolean containsKidsScope(List<Scope> audience) {
        for (Scope scope : audience) {
            if ("kids".equals(scope.scope)) return true;
        }
        return false;
    }

    private static Response.Value<Attrs.Season> createRecentSeason() {
        final Response.Value<Attrs.Season> recent = new Response.Value<>();
        recent.id = new String("recent");
        recent.type = Api.DataType.season;
        recent.attributes = new Attrs.Season();
        recent.attributes.title = "Recent";
        return recent;
    }

    /**
     * Subscribe callback shared by the gallery requests. Exactly one of data and err should be
     * non-null. The Next passed on is null when the response has no further page, and it keeps the
     * same client key so later pages reach the same gallery.
     */
    private BiConsumer<PartialResponse, Throwable> callback(final Object client) {
        return (data, err) -> {
            if (data != null) {
                mCallbacks.onGenericResult(client, data.data, NextImpl.from(client, data));

            } else if (err != null) {
                mCallbacks.onGenericError(client, err);
            } else {
                throw LangUtils.wtf();
            }
        };
    }

    /**
     * The command reuses the token's client, so pages land in the same gallery. next.from chains a
     * new token from each loaded page.
     */
    private ApiCommand<?, PartialResponse> buildCommand(NextImpl next) {
        return new ApiCommand<Object, PartialResponse>(next.url,
                                                       next.type,
                                                       getTransformerByType(next.type),
                                                       data -> mCallbacks.onGenericResult(next.client, data.data, next.from(data)),
                                                       err -> mCallbacks.onGenericError(next.client, err));
    }

    /**
     * Any type other than the Assets or Episodes classes throws IllegalArgumentException when the
     * command is built.
     */
    private static Function<Object, PartialResponse> getTransformerByType(Type type) {
        if (type == Responses.Assets.class) {
            return data -> transformAssets((Responses.Assets)data);

        } else if (type == Responses.Episodes.class) {
            return data -> transformEpisodes((Responses.Episodes)data);

        }
        throw new IllegalArgumentException("Only assets and episodes accepted, but '" + type + "' found");
    }


    /**
     * Value holder for the playback URL and the casting URL. Equality and hash cover both fields,
     * either of which may be null.
     */
    public static final class SelectedVideo {

        private final String url;

        private final String urlForCast;

        public SelectedVideo(String url, String urlForCast) {
            this.url = url;
            this.urlForCast = urlForCast;
        }

        @Override
        public final boolean equals(Object o) {
            return recordEquals(o);
        }

        @Override
        public final int hashCode() {
            return Arrays.hashCode(recordFields());
        }

        @Override
        public final String toString() {
            return "SelectedVideo[url=" + url + ", urlForCast=" + urlForCast + "]";
        }

        public String url() {
            return this.url;
        }

        public String urlForCast() {
            return this.urlForCast;
        }

        private boolean recordEquals(Object o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            return Arrays.equals(recordFields(), ((SelectedVideo) o).recordFields());
        }

        private Object[] recordFields() {
            return new Object[]{url, urlForCast};
        }
    }

    /**
     * Runs on the RequestTask worker. It prefers the first recent full-length ViewInfo and
     * otherwise returns a ViewInfo holding only the show image, which may be null. Fields written
     * by the main-thread subscribers are visible after await because countDown happens-before a
     * successful await returns.
     */
    private static class HeaderImageResolver extends RequestTask<ViewInfo> {

        private String mShowImage;
        private ViewInfo mInfo;
        /**
         * One count for the show response and one for the full-length response; skipOne covers a
         * failed request.
         */
        CountDownLatch mLatch = new CountDownLatch(2);

        @Override
        protected ViewInfo loadDataFromNetwork() throws Exception {
            // Blocks with no timeout until both sources have counted down.
            mLatch.await();

            if (mInfo != null) {
                return mInfo;

            } else {
                final ViewInfo ret = new ViewInfo();
                ret.image = mShowImage;
                return ret;
            }
        }

        void trackShowResponse(String image) {
            mShowImage = image;
            mLatch.countDown();
        }

        void trackEpisodesResponse(List<ViewInfo> episodes) {
            if (LangUtils.isNotEmpty(episodes)) {
                mInfo = episodes.get(0);
            }
            mLatch.countDown();
        }

        void skipOne() {
            mLatch.countDown();
        }
    }

    /**
     * Logs failures only, so no header info reaches the screen when the task fails.
     */
    private class OnHeaderImageListener implements RequestListener<ViewInfo> {

        @Override
        public void onRequestFailure(RequestException x) {
            Log.w(TAG, "Image loading error", x);
        }

        @Override
        public void onRequestSuccess(ViewInfo info) {
            mCallbacks.onHeaderInfo(info);
        }
    }

    /**
     * Opaque next-page token holding the gallery client key, the next URL and the response type
     * that selects the transformer.
     */
    private static class NextImpl implements Next {

        final Object client;
        final String url;
        final Type type;

        NextImpl(Object client, Type type, String url) {
            this.client = client;
            this.url = url;
            this.type = type;
        }

        static NextImpl from(Object client, PartialResponse resp) {
            // Null when the page has no next URL, meaning the gallery has no more pages.
            return resp.next == null ? null : new NextImpl(client, resp.type, resp.next);
        }

        NextImpl from(PartialResponse resp) {
            return resp.next == null ? null : new NextImpl(client, resp.type, resp.next);
        }
    }

    /**
     * Bundles a raw request: the URL, the type to deserialize into, a transformer and a single
     * BiConsumer that forwards the result to onSuccess or the failure to onError.
     */
    private static class ApiCommand<R, T> {

        final String url;
        final Type type;

        final Function<R, T> transformer;
        final Consumer<T> onSuccess;
        final Consumer<Throwable> onError;
        final BiConsumer<T, Throwable> onCallback;

        ApiCommand(String url, Type type, Function<R, T> transformer, Consumer<T> onSuccess, Consumer<Throwable> onError) {
            this.url = url;
            this.type = type;
            this.transformer = transformer;
            this.onSuccess = onSuccess;
            this.onError = onError;
            this.onCallback = (data, err) -> {
                if (data != null) {
                    onSuccess.accept(data);
                } else if (err != null) {
                    onError.accept(err);
                } else {
                    throw new IllegalStateException("result and error are both null");
                }
            };
        }

        /**
         * Exposed as a method so loadGenericData can pass it to map as a method reference.
         */
        public T transformer(R r) {
            return transformer.apply(r);
        }
    }

    /**
     * One page of gallery items plus the response type and the next-page URL, which is null on the
     * last page.
     */
    private static class PartialResponse {

        final Type type;
        final List<ViewInfo> data;
        final String next;

        PartialResponse(Type type, List<ViewInfo> data, String next) {
            this.type = type;
            this.data = data;
            this.next = next;
        }
    }

    /**
     * Static wrappers used as method references in videoPlayerCode.
     */
    public static String lambdaFixPlayerCodeCallsign(String it) {return ShowInteractor.fixPlayerCodeCallsign(it);}

    public static String lambdaFixPlayerCodeUrlScheme(String it) {return ShowInteractor.fixPlayerCodeUrlScheme(it);}
}
