/*
 * Answers media-browser requests by building MediaItem lists for a tree rooted at /root, and by
 * turning play and search requests into Runnables that start playback. The tree has a live branch
 * of streamable stations and an on-demand branch with station, program and segment levels. Every
 * media ID is built by path, so station, program and segment IDs appear as path segments after the
 * fixed prefix. Live lists read the station group directly on each call. All on-demand levels and
 * the search read one OnDemandData obtained through the onDemandData supplier, whose loader blocks
 * on network requests for each station with an on-demand source.
 */
package com.calravel.pma.feature.player.service.media1;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.DrawableRes;

import com.annimon.stream.ComparatorCompat;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.BiFunction;
import com.annimon.stream.function.Supplier;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.func.Function;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.func.Tuple3;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.stream.annimon.Suppliers;
import com.calravel.model.entity.StationGroup;
import com.calravel.pma.StationService;
import com.calravel.pma.common.auto.Auto;
import com.calravel.pma.feature.main.view.ondemand.ProgramSegmentAdapter;
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping;
import com.calravel.pra.metrics.ConnectedInterface;
import com.calravel.pra.metrics.google.OpenOnDemandItemParams;
import com.calravel.rbm.api.OnDemandOverview;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stations;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * @noinspection deprecation
 */
@Deprecated(forRemoval = true)
class BrowserUriRequestHandler implements BrowserUriRequestMapping<MediaBrowserCompat.MediaItem> {

    private static final String TAG = "BrowserUriRequestHandler";

    private final StationService stationService;
    /**
     * Every on-demand read goes through this supplier; the constructor wraps loadOnDemandOverview
     * in Suppliers.memoize, and that loader blocks the calling thread on a station-group fetch and
     * on one overview request per on-demand station.
     */
    private final Supplier<OnDemandData> onDemandData;

    BrowserUriRequestHandler(StationService stationService) {
        this.stationService = stationService;
        onDemandData = Suppliers.memoize(this::loadOnDemandOverview);
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> empty() {
        return Collections.emptyList();
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> root() {

        // Live stations are counted with isStationPlayable, a different test from the hasStream
        // filter used by live(), and on-demand stations are counted through the loaded data, so
        // root() reads the on-demand data as well.
        final List<Station> liveStations = Stream.of(stationService.getStationGroup().blockingGet().getStations()).filter(StationService::isStationPlayable).toList();
        final int liveCount = liveStations.size();
        final int onDemandCount = onDemandData.get().stations().size();

        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>(2);

        // With 3 playable live stations and 2 on-demand stations the result is a browsable Live
        // folder followed by the On Demand folder. With 3 live and 0 on-demand it is the three
        // stations as playable items directly. With 0 live only the On Demand folder can appear,
        // and with nothing at all the list is empty.
        if (liveCount > 0 && onDemandCount != 0) {
            // Если количество live и on demand не нулевое, покажем менюшку из двух элементов Live и OnDemand.
            MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                    .setMediaId(path("/root/live"))
                    .setTitle(Res.str(R.string.menu_live_title))
                    .setIconUri(res2uri(R.drawable.menu_live_icon))
                    .build();
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            mediaItems.add(item);
        } else if (liveCount > 0) {
            // Если On Demand нету, то меню съёживается, остаётся только Live Radio.
            for (Station station : liveStations) {
                MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                        .setMediaId(path("/root/live", station.getId()))
                        .setTitle(station.getName())
                        .setSubtitle(station.getTagline())
                        .setIconUri(res2uri(R.drawable.menu_live_icon))
                        .build();
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                mediaItems.add(item);
            }
        }

        // On Demand Menu
        if (onDemandCount > 0) {
            // The grid hint is set only for a single on-demand station, because ondemand() then
            // skips the station level and the folder's children are that station's programs; with
            // several stations the folder lists stations and gets no extras.
            final Bundle extras = onDemandCount == 1 ? extraStyleBrowsableGrid() : null;
            MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder()
                    .setMediaId(path("/root/ondemand"))
                    .setTitle(Res.str(R.string.menu_on_demand_title))
                    .setIconUri(res2uri(R.drawable.menu_on_demand_icon))
                    .setExtras(extras)
                    .build();
            MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
            mediaItems.add(item);
        }

        return mediaItems;
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> live() {
        // Each station that has a stream becomes a playable item whose ID ends in the station ID,
        // the same ID shape root() emits in its live-only layout.
        return Stream.of(stationService.getStationGroup().blockingGet().getStations())
                .filter(Stations::hasStream)
                .map(BrowserUriRequestHandler::station2playableMediaItem)
                .toList();
    }

    @Override
    public Runnable playStation(int stationId) {
        // The station is looked up when this method is called, so an unknown stationId fails here
        // through orElseThrow rather than when the Runnable runs; the Runnable sets the selected
        // station before calling playLive.
        final Station station =
                Stream.of(stationService.getStationGroup().blockingGet().getStations())
                        .filter(item -> item.getId() == stationId)
                        .findFirst().orElseThrow();

        return () -> {
            App.ctx().model().setLiveSelectedStation(station);
            App.ctx().player().playLive(station);
        };
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> ondemand() {
        final OnDemandData overview = onDemandData.get();
        final List<Station> stations = overview.stations();
        final int size = stations.size();
        // An empty list means no station had an on-demand source with programs; a single station
        // is flattened so the client sees its programs directly, which is why root() gives that
        // case the grid hint.
        if (size == 0) {
            return Collections.emptyList();
        } else if (size == 1) {
            // в случае когда Station одна - сразу показываем контент этой станции.
            return programs(stations.get(0).getId());
        } else {
            return Stream.of(stations).map(BrowserUriRequestHandler::browsableItem).toList();
        }
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> programs(int stationId) {
        // Programs come back in OnDemandData order (display order descending, then title), each as
        // a browsable folder whose ID adds the program ID.
        return Stream.of(onDemandData.get().programs(stationId))
                .map(it -> browsableItem(stationId, it))
                .toList();
    }

    @Override
    public List<MediaBrowserCompat.MediaItem> program(int stationId, int programId) {
        // Throws through OnDemandData if the station or program is not in the loaded data; each
        // segment becomes a playable item whose ID adds the segment ID.
        final List<Segment> segments = onDemandData.get().segments(stationId, programId);
        return Stream.of(segments).map(it -> playableItem(stationId, programId, it)).toList();
    }

    @Override
    public Runnable playSegment(int stationId, int programId, int segmentId) {
        // Program, segment and logo are resolved eagerly, so a bad ID throws before any Runnable
        // is returned.
        final Program program = onDemandData.get().program(stationId, programId);
        final Segment segment = Stream.of(program.getSegments()).filter(it -> Objects.equals(it.getId(), segmentId)).findFirst().orElseThrow();
        final Uri programLogo = getProgramLogo(stationId, programId);
        final String logo = programLogo == null ? null : programLogo.toString();

        // Metrics are sent when the request is resolved, not when the returned Runnable runs, so a
        // Runnable that is never run still records an open event.
        sendMetrics(stationId, program, segment);

        return () -> App.ctx().player().playOnDemandSegment(segment, program, logo, true);
    }


    @Override
    public Runnable playForSearch(String query) {
        // Search order is segment, then program, then station, and the first level with a match
        // wins. For query "news", if no segment title or description contains it but a program
        // titled "Morning News" does, that program's last segment is played. If only a station
        // name matches, that station is played live. With no match at all, orElseThrow fails.
        return this
                .searchForSegment(query)
                .map(chain -> playSegment(chain.get1().getId(), chain.get2().getId(), chain.get3().getId()))
                .or(() -> searchForProgram(query).map(chain -> {
                    final Program it = chain.get2();
                    final List<Segment> segments = it.getSegments();
                    // The last element of the program's segment list is chosen, so the order of
                    // that list decides which segment plays.
                    return playSegment(chain.get1().getId(), it.getId(), segments.get(segments.size() - 1).getId());
                }))
                .or(() -> this.searchForStation(query).map(it -> playStation(it.getId())))
                .orElseThrow();
    }

    /**
     * Only stations present in the on-demand data are searched, not the full station group, and
     * the first one in hierarchy order wins.
     */
    private Optional<Station> searchForStation(String query) {
        return Stream.of(onDemandData.get().stations())
                .filter(it -> containsInStation(it, query))
                .findFirst();
    }

    /**
     * Walks stations in hierarchy order and each station's programs in sorted order, pairing each
     * program with its station so the station ID is still known after the match.
     */
    private Optional<Tuple2<Station, Program>> searchForProgram(String query) {
        return Stream.of(onDemandData.get().stations())
                .flatMap(station -> Stream.of(onDemandData.get().programs(station.getId())).map(program -> Tuple.of(station, program)))
                .filter(it -> containsInProgram(it.get2(), query))
                .findFirst();
    }

    /**
     * Walks the same station and program order as searchForProgram, then each program's segments,
     * carrying station and program along so playSegment can be called with all three IDs.
     */
    private Optional<Tuple3<Station, Program, Segment>> searchForSegment(String query) {
        return Stream.of(onDemandData.get().stations())
                .flatMap(station -> Stream.of(onDemandData.get().programs(station.getId())).map(program -> Tuple.of(station, program)))
                .flatMap(it -> Stream.of(onDemandData.get().segments(it.get1().getId(), it.get2().getId())).map(segment -> Tuple.of(it.get1(), it.get2(), segment)))
                .filter(it -> containsInSegment(it.get3(), query))
                .findFirst();
    }

    private boolean containsInSegment(Segment item, String query) {
        // A segment matches if any one of its title, short description or segment description
        // contains the query.
        return doStringAnalysis(query, item, Segment::getTitle, Segment::getShortDescription, Segment::getSegmentDescription);
    }

    private boolean containsInStation(Station station, String query) {
        return doStringAnalysis(query, station, Station::getName);
    }

    private boolean containsInProgram(Program program, String query) {
        return doStringAnalysis(query, program, Program::getTitle);
    }

    @SafeVarargs
    private static <T> boolean doStringAnalysis(String query, T value, Function<T, String>... pickers) {
        // Query and fields are both lower-cased after null becomes empty, so matching ignores case
        // and a null field cannot throw; an empty or null query is contained in every string and
        // so matches the first candidate searched.
        final String q = normalize(query);
        final BiFunction<T, String, Boolean> doFun =
                getAnalysisDoer(normalized(pickers),
                        BrowserUriRequestHandler::isContain,
                        BrowserUriRequestHandler::hasTrue);
        return doFun.apply(value, q);
    }

    private static <T, S, A, C> BiFunction<T, S, C> getAnalysisDoer(Stream<? extends Function<T, S>> projections, BiFunction<? super S, ? super S, A> analysisFun, Function<Stream<A>, ? extends C> resultProcessor) {
        // For each picker the analysis function receives the picked field and the argument, and
        // resultProcessor folds the resulting stream. The projections stream is consumed when the
        // returned function is applied, which is why doStringAnalysis builds a fresh doer for
        // every value it tests.
        return (entity, arg) -> projections.map(getter -> analysisFun.apply(getter.apply(entity), arg)).custom(resultProcessor);
    }

    @SafeVarargs
    private static <T> Stream<Function<T, String>> normalized(Function<T, String>... pickers) {
        final Function<String, String> normalizer = BrowserUriRequestHandler::normalize;
        // Each picker is composed with normalize so the field is read first and lower-cased
        // second, as the types require (T in, String out).
        return Stream.of(pickers).map(normalizer::compose);
    }

    private static boolean hasTrue(Stream<Boolean> it) {
        // True as soon as any picked field contains the query; no pickers yields false.
        return it.filter(Boolean.TRUE::equals).findFirst().isPresent();
    }

    private static boolean isContain(String f, String s) {
        return f.contains(s);
    }

    private static String normalize(String query) {
        // Null becomes "" and "Jazz FM" becomes "jazz fm"; the fixed English locale keeps
        // lower-casing the same whatever the device locale.
        return Strings.nullToEmpty(query).toLowerCase(Locale.ENGLISH);
    }

    @SuppressLint("CheckResult")
    private OnDemandData loadOnDemandOverview() {logThread();
        final RbmWebApi api = App.ctx().model().getRbmWebApi();

        // Stations whose on-demand source is "None", in any case, are skipped. Every other station
        // gets an overview request subscribed on the io scheduler, so the requests can run
        // concurrently, and each result is paired with its station. reduceWith folds the pairs
        // into a new OnDemandData through the static add adapter. blockingGet waits for all of
        // them, and one failed request fails the whole load.
        return
            Observable.fromIterable(stationService.getStationGroup().blockingGet().getStations())
                    .filter(station -> !"None".equalsIgnoreCase(station.getOnDemandSource()))
                    .flatMapSingle(station -> api.getOnDemandOverview(station.getId()).map(overview -> Tuple.of(station, overview)).doOnEvent((carrier, throwable) -> logThread()).subscribeOn(Schedulers.io()))
                    .reduceWith(OnDemandData::new, OnDemandData::add)
                    .blockingGet();
    }

    private static MediaBrowserCompat.MediaItem station2playableMediaItem(Station station) {
        final MediaDescriptionCompat mediaDescription = mediaDescription(path("/root/live", station.getId()), station).build();
        return new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static MediaBrowserCompat.MediaItem browsableItem(Station station) {
        // Station folders in the on-demand branch always carry the grid hint, since their children
        // are programs.
        final Bundle extras = extraStyleBrowsableGrid();
        final MediaDescriptionCompat mediaDescription = mediaDescription(path("/root/ondemand", station.getId()), station).setExtras(extras).build();
        return new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaDescriptionCompat.Builder mediaDescription(String path, Station station) {
        return new MediaDescriptionCompat.Builder()
                .setMediaId(path)
                .setTitle(station.getName())
                .setSubtitle(station.getTagline());
    }

    private MediaBrowserCompat.MediaItem browsableItem(int stationId, Program program) {
        final int programId = program.getId();
        // The icon falls back from the program logo to the station's Chromecast logo and may be
        // null.
        final Uri programLogo = getProgramLogo(stationId, programId);
        final MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                .setMediaId(path("/root/ondemand", stationId, programId))
                .setTitle(program.getTitle())
                .setIconUri(programLogo)
                .build();
        return new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private Uri getProgramLogo(int stationId, int programId) {
        // The suppliers are tried in order and the first non-empty string is parsed. A program
        // logo of "" with a station Chromecast URL set yields the station URL, and if both are
        // empty the result is null. A supplier throws if its IDs are not in the loaded data.
        return Stream.<Supplier<String>>of(
                () -> onDemandData.get().program(stationId, programId).getProgramLogo(),
                () -> onDemandData.get().station(stationId).getLogoChromecastUrl())
                .map(Supplier::get)
                .filter(LangUtils::isNotEmpty)
                .map(Uri::parse)
                .findFirst().orElse(null);
    }

    private MediaBrowserCompat.MediaItem playableItem(int stationId, int programId, Segment segment) {
        final MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat.Builder()
                .setMediaId(path("/root/ondemand", stationId, programId, segment.getId()))
                .setTitle(segment.getTitle())
                .setSubtitle(subtitle(segment))
                .build();
        return new MediaBrowserCompat.MediaItem(mediaDescription, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    private static Bundle extraStyleBrowsableGrid() {
        final Bundle extras = new Bundle();
        // Browsable children are hinted as grid items (value 2) and playable children as list
        // items (value 1).
        extras.putInt(CONTENT_STYLE_BROWSABLE_HINT, CONTENT_STYLE_GRID_ITEM_HINT_VALUE);
        extras.putInt(CONTENT_STYLE_PLAYABLE_HINT, CONTENT_STYLE_LIST_ITEM_HINT_VALUE);
        return extras;
    }

    private static String subtitle(Segment segment) {
        StringBuilder subtitle = new StringBuilder(10);
        // The original length is treated as seconds and split into minutes and seconds, each
        // padded to two digits: 125 gives "02:05", 600 gives "10:00", and 3725 gives "62:05"
        // because minutes are not wrapped into hours.
        int intValue = LangUtils.intValue(segment.getOriginalLength());
        int minutes = intValue / 60;
        int seconds = intValue % 60;
        // A zero or negative length drops the duration part entirely, leaving only the date or
        // nothing.
        if (intValue > 0) {
            if (minutes == 0) {
                subtitle.append("00");
            } else if (minutes < 10) {
                subtitle.append('0').append(minutes);
            } else {
                subtitle.append(minutes);
            }
            subtitle.append(':');
            if (seconds == 0) {
                subtitle.append("00");
            } else if (seconds < 10) {
                subtitle.append('0').append(seconds);
            } else {
                subtitle.append(seconds);
            }
        }
        // The " - " separator is added only after a duration, so a 125-second segment with an air
        // date reads "02:05 - " followed by the date in ProgramSegmentAdapter's format, while a
        // segment without a length shows the date alone.
        final Date airDate = segment.getAirDate();
        if (airDate != null) {
            if (subtitle.length() > 0) {
                subtitle.append(SEP_MINUS);
            }
            subtitle.append(ProgramSegmentAdapter.DATE_FORMAT.format(airDate));
        }
        // Null rather than an empty string is returned when there is neither duration nor date, so
        // the item then has no subtitle.
        return subtitle.length() == 0 ? null : subtitle.toString();
    }

    private static Uri res2uri(@DrawableRes int drawable) {
        final Resources res = Res.get();
        // Builds an android.resource URI from package, type and entry name, such as
        // .../drawable/menu_live_icon, so media clients can load the icon from the app's
        // resources.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(res.getResourcePackageName(drawable))
                .appendPath(res.getResourceTypeName(drawable))
                .appendPath(res.getResourceEntryName(drawable))
                .build();
    }

    private static final String SEP_MINUS       = " - ";
    private static final String CONTENT_STYLE_SUPPORTED = "android.media.browse.CONTENT_STYLE_SUPPORTED";
    private static final String CONTENT_STYLE_PLAYABLE_HINT = "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT";
    private static final String CONTENT_STYLE_BROWSABLE_HINT = "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT";
    @Deprecated
    private static final String EXTRA_CONTENT_STYLE_GROUP_TITLE_HINT = "android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT";
    private static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;
    private static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;


    /**
     * Constructs a new URI-style media ID from the given {@code paths}.
     *
     * @param paths path components. It could be {@code String} or any {@link Object} which
     *              {@link String#valueOf} accepts.
     * @return A URI-style media ID.
     */
    static String path(Object... paths) {
        return "pma://media.service/browser" + Joiner.on("/").join(paths);
    }

    @SuppressLint("CheckResult")
    private void sendMetrics(int stationId, Program program, Segment segment) {
        final App app = App.ctx();

        final OpenOnDemandItemParams params = new OpenOnDemandItemParams(
                String.valueOf(stationId),
                onDemandData.get().station(stationId).getName(),
                program.getTitle(),
                segment.getTitle(),
                segment.getOriginalLength(),
                "audio");
        params.extendSession = 1;
        // The interface is reported as Android Auto in car UI mode and as the device otherwise;
        // the station name comes from the loaded on-demand data, so an unknown stationId throws
        // here.
        params.overrideConnectedInterface = Auto.isCarUiMode(app) ? ConnectedInterface.AndroidAuto : ConnectedInterface.Device;
        app.metrics().analytics().openOnDemandItem(params);
    }

    private static void logThread() {
    }

    @SuppressLint("CheckResult")
    static class OnDemandData {

        /**
         * Holds one overview per station that has at least one program; lookups by ID scan the key
         * set one entry at a time.
         */
        private final HashMap<Station, OnDemandOverview> data = new HashMap<>();
        /**
         * The sorted station list is built from the key set through a memoizing supplier, so
         * stations() should be read only after every add has been made, as when the data is
         * reached through the loader's finished result.
         */
        private final Supplier<List<Station>> stations = Suppliers.memoize(() -> StationService.sortStationByHierarchy(data.keySet()));

        public OnDemandData add(Station station, OnDemandOverview value) {
            // Overviews with no programs are dropped, so such stations never appear in stations()
            // and lookups for them throw.
            if (!value.programs().isEmpty())
                data.put(station, value);
            return this;
        }

        public List<Station> stations() {
            return stations.get();
        }

        public Station station(int stationId) {
            // Throws when no loaded station has this ID.
            return Stream.of(data.keySet()).filter(it -> it.getId() == stationId).findFirst().orElseThrow();
        }

        public List<Program> programs(int stationId) throws NoSuchElementException {
            // Fails with NoSuchElementException when the station is not loaded, as the signature
            // declares.
            final List<Program> programs = Stream.of(data.entrySet()).filter(it -> it.getKey().getId() == stationId)
                    .map(entry -> entry.getValue().programs())
                    .findFirst()
                    .orElseThrow();

            // Higher display order comes first and ties are broken by upper-cased title. Display
            // orders 5 "b", 5 "A" and 1 "C" sort to "A", "b", "C". The sort is redone on each call
            // and returns a new list.
            final ComparatorCompat<Program> order =
                    ComparatorCompat.comparingInt(Program::getDisplayOrder)
                            .reversed()
                            .thenComparing((Function<Program, String>) pma -> pma.getTitle().toUpperCase());

            return Stream.of(programs).sorted(order).toList();
        }

        public List<Segment> segments(int stationId, int programId) throws NoSuchElementException {
            return program(stationId, programId).getSegments();
        }

        public Program program(int stationId, int programId) {
            // Objects.equals compares the IDs, which also works if getId returns a boxed value; an
            // unknown program ID throws.
            return Stream.of(programs(stationId)).filter(it -> Objects.equals(it.getId(), programId)).findFirst().orElseThrow();
        }

        public Segment segment(int stationId, int programId, int segmentId) {
            return Stream.of(segments(stationId, programId)).filter(it -> it.getId() == segmentId).findFirst().orElseThrow();
        }

        /**
         * This two-argument static form lets reduceWith in loadOnDemandOverview fold each station
         * and overview pair into the same instance, which it returns.
         */
        static OnDemandData add(OnDemandData it, Tuple2<Station, OnDemandOverview> delta) {
            return it.add(delta.get1(), delta.get2());
        }
    }
}
