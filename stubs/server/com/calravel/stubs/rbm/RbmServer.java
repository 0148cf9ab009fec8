/*
 * Stand-in for the RBM API (the app's backend, normally https://www.radiobookmark.com), for running
 * the app's RBM client (com.calravel.rbm.impl.RbmApiImpl and friends) on this machine.
 * Plain JDK HttpServer on 127.0.0.1, every answer computed from the hand-written data in
 * stubs/data/rbm and the request:
 *
 *   GET      /v2/station_group.xml?station_id=ID&accepts_media_types=MP3,AAC,...
 *                                         (503 for the next N after failStationGroup(N))
 *   GET      /v2/stations/{id}/schedules.xml?date=yyyyMMdd
 *   GET      /v2/segments/search.xml?source=&station_group_id=&search=&offset=&limit=
 *   GET      /v2/stations.xml?accepts_media_types=   every station of every group
 *   GET      /v2/stations/{id}/programs.xml?start_date=&end_date=&accepts_media_types=&logo=
 *                                         the programs a station offers on demand
 *   GET      /v2/programs.xml?station_id=&accepts_media_types=   those of all stations of a group
 *   GET      /v2/programs/{id}.xml?start_date=&end_date=   a program with its segments
 *   GET, POST /v2/bookmarks.xml?limit=&offset=   the user's bookmarks (newest first); add one
 *   DELETE   /v2/bookmarks/{id}.xml       remove one of the user's bookmarks
 *   POST     /v2/bookmarks/{id}/share.xml   send one by email (recorded, not sent)
 *   POST     /v2/user.xml                 create a user (no auth)
 *   GET, PUT /v2/user.xml                 the user of the HTTP Basic credentials
 *   GET/HEAD /feeds/{name}                RSS and Atom feeds listed in feeds.xml
 *   GET/HEAD /images/{name}               a small generated PNG for any name
 *   POST     /stations/{id}/authenticated_content.xml   a station member's login (the stations
 *                                         API host's form): authentication-email and -code in
 *                                         the XML body, HTTP Basic credentials of a user;
 *                                         answers <authenticated>true|false</authenticated>
 *   GET      /florida/...                 sent on (302) to the Florida schedule stand-in, once
 *                                         setFloridaBaseUrl has named it
 *   GET/HEAD /audio/{name}, /video/{name} sent on (302) to the stream stand-in's clip.mp3 and
 *                                         clip.mp4, once setMediaBaseUrl has named it
 *   GET/HEAD /streams/{path}              sent on (302) to its live stream, an .m3u8 path to its
 *                                         HLS playlist of that path
 * Beside the fixed segments of segments.xml, programs have the episodes of the series in
 * episodes.xml, computed for the dates asked; program pages and search cover both.
 */
package com.calravel.stubs.rbm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public final class RbmServer {

    public static final String USER_PATH = "/v2/user.xml";

    private static final Pattern SCHEDULES = Pattern.compile("/v2/stations/(\\d+)/schedules\\.xml");
    private static final Pattern STATION_PROGRAMS = Pattern.compile("/v2/stations/(\\d+)/programs\\.xml");
    private static final Pattern PROGRAM = Pattern.compile("/v2/programs/(\\d+)\\.xml");
    private static final Pattern BOOKMARK = Pattern.compile("/v2/bookmarks/(\\d+)\\.xml");
    private static final Pattern BOOKMARK_SHARE = Pattern.compile("/v2/bookmarks/(\\d+)/share\\.xml");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("yyMMdd");
    private static final int DEFAULT_LIMIT = 20;
    private static final Pattern STATION_LOGIN = Pattern.compile("/stations/(\\d+)/authenticated_content\\.xml");
    private static final DateTimeFormatter EPISODE_TITLE_DATE = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);

    /** Child records served inside a list element: record name to list name. */
    private static final Map<String, String> LISTS = Map.of(
            "stream", "streams",
            "underwriting", "underwritings",
            "visual-ad", "visual-ads",
            "station-news-feed", "station-news-feeds",
            "station-layout", "station-layouts",
            "element-overlay", "element-overlays",
            "segment", "segments",
            "push-notification-topic", "push-notification-topics");
    /** Attributes used by the server only (segment filters). */
    private static final Set<String> INTERNAL = Set.of("station", "source");
    /** Paths the client itself prefixes with its base URL (Station.fullLargeLogoUrl). */
    private static final Set<String> KEEP_RELATIVE = Set.of("large-logo-url");

    private final RbmData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final List<User> users = new ArrayList<>();
    /** Episodes are built into this document, so they are records like those of the data files. */
    private final Document episodeDoc;
    private volatile String mediaBaseUrl;
    private volatile String nowPlayingBaseUrl;
    private volatile String floridaBaseUrl;
    /** Station group requests still to be refused with 503 (see failStationGroup). */
    private final java.util.concurrent.atomic.AtomicInteger stationGroupFailures = new java.util.concurrent.atomic.AtomicInteger();
    private int nextUserId = 1;

    private RbmServer(RbmData data) throws IOException {
        this.data = data;
        for (Element u : data.users) {
            User user = new User(nextUserId++);
            user.login = u.getAttribute("login");
            user.password = u.getAttribute("password");
            user.email = emptyToNull(u.getAttribute("email"));
            user.firstName = emptyToNull(u.getAttribute("first-name"));
            user.lastName = emptyToNull(u.getAttribute("last-name"));
            user.stationId = emptyToNull(u.getAttribute("station-id"));
            users.add(user);
        }
        episodeDoc = RbmData.parse(new java.io.ByteArrayInputStream("<episodes/>".getBytes(StandardCharsets.UTF_8)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rbm-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        baseUrl = "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    public static RbmServer start(Path dataDir) throws IOException {
        RbmServer s = new RbmServer(RbmData.load(dataDir));
        s.server.start();
        return s;
    }

    /** Starts with stubs/data/rbm relative to the working directory (the project root). */
    public static RbmServer start() throws IOException {
        return start(Path.of("stubs", "data", "rbm"));
    }

    /** For example {@code http://127.0.0.1:40123}. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Where /audio/ and /video/ send the player: the stream stand-in, e.g. http://127.0.0.1:40124. */
    public void setMediaBaseUrl(String streamBaseUrl) {
        mediaBaseUrl = streamBaseUrl;
    }

    /** Where /nowplaying/ feeds of the station data go: the now-playing stand-in. */
    public void setNowPlayingBaseUrl(String nowPlayingBaseUrl) {
        this.nowPlayingBaseUrl = nowPlayingBaseUrl;
    }

    /** Where /florida/ feeds of the station data go: the Florida schedule stand-in. */
    public void setFloridaBaseUrl(String floridaBaseUrl) {
        this.floridaBaseUrl = floridaBaseUrl;
    }

    /** The next {@code count} station group requests are answered 503, as a server that is not up yet. */
    public void failStationGroup(int count) {
        stationGroupFailures.set(count);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        RbmServer s = args.length > 0 ? start(Path.of(args[0])) : start();
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m = SCHEDULES.matcher(path);
            if (path.equals("/v2/station_group.xml")) {
                allow(method, "GET", "HEAD");
                if (stationGroupFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    throw new HttpError(503, "Service unavailable");
                }
                sendXml(ex, 200, stationGroup(q));
            } else if (m.matches()) {
                allow(method, "GET", "HEAD");
                sendXml(ex, 200, schedules(Integer.parseInt(m.group(1)), q));
            } else if (path.equals("/v2/stations.xml")) {
                allow(method, "GET", "HEAD");
                sendXml(ex, 200, allStations(q));
            } else if ((m = STATION_PROGRAMS.matcher(path)).matches()) {
                allow(method, "GET", "HEAD");
                sendXml(ex, 200, stationPrograms(List.of(stationOrFail(Integer.parseInt(m.group(1)))), q));
            } else if (path.equals("/v2/programs.xml")) {
                allow(method, "GET", "HEAD");
                RbmData.Group group = data.groupOf(intParam(q, "station_id", null));
                if (group == null) throw new HttpError(404, "Station not found: " + q.get("station_id"));
                sendXml(ex, 200, stationPrograms(group.stations, q));
            } else if ((m = PROGRAM.matcher(path)).matches()) {
                allow(method, "GET", "HEAD");
                sendXml(ex, 200, program(m.group(1), q));
            } else if (path.equals("/v2/bookmarks.xml")) {
                bookmarks(ex, method, q);
            } else if ((m = BOOKMARK.matcher(path)).matches()) {
                allow(method, "DELETE");
                deleteBookmark(authenticate(ex), Integer.parseInt(m.group(1)));
                sendXml(ex, 200, "<ok/>");
            } else if ((m = BOOKMARK_SHARE.matcher(path)).matches()) {
                allow(method, "POST");
                sendXml(ex, 200, shareBookmark(authenticate(ex), Integer.parseInt(m.group(1)), body(ex)));
            } else if (path.equals("/v2/segments/search.xml")) {
                allow(method, "GET", "HEAD");
                sendXml(ex, 200, search(q));
            } else if (path.equals(USER_PATH)) {
                user(ex, method);
            } else if (path.startsWith("/feeds/")) {
                allow(method, "GET", "HEAD");
                feed(ex, path.substring("/feeds/".length()));
            } else if ((m = STATION_LOGIN.matcher(path)).matches()) {
                allow(method, "POST");
                authenticate(ex);
                sendXml(ex, 200, stationLogin(Integer.parseInt(m.group(1)), body(ex)));
            } else if (path.startsWith("/audio/") || path.startsWith("/video/")) {
                allow(method, "GET", "HEAD");
                String media = mediaBaseUrl;
                if (media == null) throw new HttpError(404, "No stream stand-in named for media: " + path);
                ex.getResponseHeaders().set("Location", media + (path.startsWith("/audio/") ? "/clip.mp3" : "/clip.mp4"));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/streams/")) {
                // every live stream of the data is the stream stand-in's live stream, an HLS one its
                // HLS playlist of the same path
                allow(method, "GET", "HEAD");
                if (mediaBaseUrl == null) throw new HttpError(404, "No stream stand-in named for streams: " + path);
                ex.getResponseHeaders().set("Location", mediaBaseUrl + (path.endsWith(".m3u8") ? path : "/live.mp3"));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/florida/") && floridaBaseUrl != null) {
                sendOn(ex, floridaBaseUrl);
            } else if (path.startsWith("/nowplaying/") && nowPlayingBaseUrl != null) {
                sendOn(ex, nowPlayingBaseUrl);
            } else if (path.startsWith("/images/")) {
                allow(method, "GET", "HEAD");
                send(ex, 200, "image/png", image(path));
            } else {
                throw new HttpError(404, "Not found: " + path);
            }
        } catch (HttpError e) {
            if (e.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"RBM\"");
            if (e.status == 405) ex.getResponseHeaders().set("Allow", e.allow);
            sendXml(ex, e.status, errors(e.messages));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            sendXml(ex, 500, errors(List.of("Internal error: " + e)));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- station group

    private synchronized String stationGroup(Map<String, String> q) throws HttpError {
        int stationId = intParam(q, "station_id", null);
        RbmData.Group group = data.groupOf(stationId);
        if (group == null) throw new HttpError(404, "Station not found: " + stationId);
        Set<String> accepted = new HashSet<>();
        for (String t : q.getOrDefault("accepts_media_types", "").split(",")) {
            if (!t.isBlank()) accepted.add(t.trim().toUpperCase(Locale.ROOT));
        }
        // No media types given: every stream is served.
        Predicate<Element> keep = e -> !e.getTagName().equals("stream") || accepted.isEmpty()
                || accepted.contains(e.getAttribute("codec").toUpperCase(Locale.ROOT));
        XmlOut out = new XmlOut().open("stations");
        for (Element station : group.stations) writeRecord(out, "station", station, keep);
        return out.close("stations").toString();
    }

    // ---------------------------------------------------------------- stations and programs

    private synchronized String allStations(Map<String, String> q) {
        Predicate<Element> keep = streamsOf(q);
        XmlOut out = new XmlOut().open("stations");
        for (RbmData.Group g : data.groups) {
            for (Element station : g.stations) writeRecord(out, "station", station, keep);
        }
        return out.close("stations").toString();
    }

    private Element stationOrFail(int stationId) throws HttpError {
        Element station = data.station(stationId);
        if (station == null) throw new HttpError(404, "Station not found: " + stationId);
        return station;
    }

    /**
     * The programs on the weekly grid of these stations (first grid position first), without the
     * stations whose on-demand-source is None; with start_date/end_date (yyyyMMdd, inclusive) only
     * those aired on a day of that range; with accepts_media_types only those of these types;
     * with logo=false without their logos.
     */
    private synchronized String stationPrograms(List<Element> stations, Map<String, String> q) throws HttpError {
        LocalDate from = dateParam(q, "start_date");
        LocalDate to = dateParam(q, "end_date");
        Set<DayOfWeek> days = EnumSet.allOf(DayOfWeek.class);
        if (from != null || to != null) {
            if (from == null) from = to;
            if (to == null) to = from;
            days = EnumSet.noneOf(DayOfWeek.class);
            for (LocalDate d = from; !d.isAfter(to) && days.size() < 7; d = d.plusDays(1)) days.add(d.getDayOfWeek());
        }
        Set<String> accepted = new HashSet<>();
        for (String t : q.getOrDefault("accepts_media_types", "").split(",")) {
            if (!t.isBlank()) accepted.add(t.trim().toUpperCase(Locale.ROOT));
        }
        boolean logo = !"false".equalsIgnoreCase(q.getOrDefault("logo", "true").trim());
        Set<String> ids = new LinkedHashSet<>();
        for (Element station : stations) {
            if (station.getAttribute("on-demand-source").equalsIgnoreCase("None")) continue;
            String stationId = station.getAttribute("id");
            for (Element slot : data.slots) {
                if (!slot.getAttribute("station").equals(stationId)) continue;
                boolean aired = false;
                for (DayOfWeek d : days) aired |= onDay(slot.getAttribute("days"), d);
                if (aired) ids.add(slot.getAttribute("program"));
            }
        }
        XmlOut out = new XmlOut().open("programs");
        for (String id : ids) {
            Element program = data.programs.get(id);
            if (program == null) continue;
            if (!accepted.isEmpty() && !accepted.contains(program.getAttribute("media-type").toUpperCase(Locale.ROOT))) continue;
            if (!logo) {
                program = (Element) program.cloneNode(true);
                program.removeAttribute("program-logo-header");
            }
            writeRecord(out, "program", program, e -> true);
        }
        return out.close("programs").toString();
    }

    /** A program with its segments, those aired from start_date to end_date (inclusive) when given. */
    private synchronized String program(String id, Map<String, String> q) throws HttpError {
        Element program = data.programs.get(id);
        if (program == null) throw new HttpError(404, "Program not found: " + id);
        LocalDate from = dateParam(q, "start_date");
        LocalDate to = dateParam(q, "end_date");
        // The segments go in as child records of a copy of the program, served in its segments list.
        Element copy = (Element) program.cloneNode(true);
        for (Element s : allSegments(id, from, to)) {
            Element segment = (Element) copy.getOwnerDocument().importNode(s, true);
            segment.removeAttribute("program");
            copy.appendChild(segment);
        }
        XmlOut out = new XmlOut();
        writeRecord(out, "program", copy, e -> true);
        return out.toString();
    }

    private static Predicate<Element> streamsOf(Map<String, String> q) {
        Set<String> accepted = new HashSet<>();
        for (String t : q.getOrDefault("accepts_media_types", "").split(",")) {
            if (!t.isBlank()) accepted.add(t.trim().toUpperCase(Locale.ROOT));
        }
        return e -> !e.getTagName().equals("stream") || accepted.isEmpty()
                || accepted.contains(e.getAttribute("codec").toUpperCase(Locale.ROOT));
    }

    private static LocalDate dateParam(Map<String, String> q, String name) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isBlank()) return null;
        try {
            return LocalDate.parse(v.trim(), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new HttpError(400, name + " must be yyyyMMdd: " + v);
        }
    }

    // ---------------------------------------------------------------- schedules

    private synchronized String schedules(int stationId, Map<String, String> q) throws HttpError {
        Element station = data.station(stationId);
        if (station == null) throw new HttpError(404, "Station not found: " + stationId);
        LocalDate day;
        String date = q.get("date");
        if (date == null || date.isBlank()) {
            String zone = station.getAttribute("time-zone");
            day = LocalDate.now(zone.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(zone));
        } else {
            try {
                day = LocalDate.parse(date.trim(), DateTimeFormatter.BASIC_ISO_DATE);
            } catch (DateTimeParseException e) {
                throw new HttpError(400, "date must be yyyyMMdd: " + date);
            }
        }
        List<Element> slots = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < data.slots.size(); i++) {
            Element slot = data.slots.get(i);
            if (RbmData.intAttr(slot, "station", -1) == stationId
                    && onDay(slot.getAttribute("days"), day.getDayOfWeek())) {
                slots.add(slot);
                indexes.add(i);
            }
        }
        Integer[] order = new Integer[slots.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        java.util.Arrays.sort(order, Comparator.comparing(i -> clock(slots.get(i).getAttribute("start"))));
        int dayId = Integer.parseInt(day.format(DAY_ID)) * 100;
        XmlOut out = new XmlOut().open("schedules");
        for (int i : order) {
            Element slot = slots.get(i);
            out.open("schedule")
                    .el("id", dayId + indexes.get(i))
                    .el("station-id", stationId)
                    .el("start-clock-time", clock(slot.getAttribute("start")).format(CLOCK))
                    .el("end-clock-time", clock(slot.getAttribute("end")).format(CLOCK));
            Element program = data.programs.get(slot.getAttribute("program"));
            if (program != null) writeRecord(out, "program", program, e -> true);
            out.close("schedule");
        }
        return out.close("schedules").toString();
    }

    private static boolean onDay(String days, DayOfWeek dow) {
        boolean weekend = dow == DayOfWeek.SATURDAY || dow == DayOfWeek.SUNDAY;
        for (String d : days.split(",")) {
            String t = d.trim().toLowerCase(Locale.ROOT);
            if (t.equals("daily") || (t.equals("weekdays") && !weekend) || (t.equals("weekend") && weekend)
                    || (t.length() >= 3 && dow.name().toLowerCase(Locale.ROOT).startsWith(t))) {
                return true;
            }
        }
        return false;
    }

    /** "HH:mm" on a 24-hour clock; "24:00" is midnight. */
    private static LocalTime clock(String hhmm) {
        return hhmm.trim().equals("24:00") ? LocalTime.MIDNIGHT : LocalTime.parse(hhmm.trim());
    }

    // ---------------------------------------------------------------- segment search

    private synchronized String search(Map<String, String> q) throws HttpError {
        int offset = intParam(q, "offset", 0);
        int limit = intParam(q, "limit", DEFAULT_LIMIT);
        if (offset < 0 || limit < 0) throw new HttpError(400, "offset and limit must not be negative");
        String source = q.get("source");
        String group = q.get("station_group_id");
        Integer groupId = group == null || group.isBlank() ? null : intParam(q, "station_group_id", null);
        String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
        String[] words = search.isEmpty() ? new String[0] : search.split("\\s+");

        List<Element> found = new ArrayList<>();
        for (Element s : allSegments(null, null, null)) {
            if (source != null && !source.isBlank() && !source.trim().equalsIgnoreCase(s.getAttribute("source"))) {
                continue;
            }
            if (groupId != null) {
                RbmData.Group g = data.groupOf(RbmData.intAttr(s, "station", -1));
                if (g == null || g.id != groupId) continue;
            }
            String text = segmentText(s);
            boolean all = true;
            for (String w : words) all &= text.contains(w);
            if (all) found.add(s);
        }
        // Newest first, then by id, so pages are stable.
        found.sort(Comparator.comparing((Element s) -> s.getAttribute("air-date")).reversed()
                .thenComparingInt(s -> RbmData.intAttr(s, "id", 0)));
        XmlOut out = new XmlOut().open("segments");
        for (int i = offset; i < found.size() && i < (long) offset + limit; i++) {
            writeRecord(out, "segment", found.get(i), e -> true);
        }
        return out.close("segments").toString();
    }

    private String segmentText(Element s) {
        StringBuilder sb = new StringBuilder(s.getAttribute("title"));
        for (Element c : RbmData.children(s, null)) sb.append(' ').append(c.getTextContent());
        Element program = data.programs.get(s.getAttribute("program"));
        if (program != null) sb.append(' ').append(program.getAttribute("title"));
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- records

    /**
     * Writes a data record as {@code <name>}: its id first, then each attribute as an element of
     * the same name ("/..." paths made absolute; program and network references as nested
     * records), text children as elements, and record children grouped in their list elements.
     */
    private void writeRecord(XmlOut out, String name, Element rec, Predicate<Element> keep) {
        out.open(name);
        if (rec.hasAttribute("id")) out.el("id", rec.getAttribute("id"));
        NamedNodeMap attrs = rec.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            String n = a.getName();
            if (n.equals("id") || INTERNAL.contains(n)) continue;
            if (n.equals("program") && data.programs.containsKey(a.getValue())) {
                writeRecord(out, "program", data.programs.get(a.getValue()), keep);
            } else if (n.equals("network") && data.networks.containsKey(a.getValue())) {
                writeRecord(out, "network", data.networks.get(a.getValue()), keep);
            } else {
                out.el(n, KEEP_RELATIVE.contains(n) ? a.getValue() : absolute(a.getValue()));
            }
        }
        Map<String, List<Element>> lists = new LinkedHashMap<>();
        for (Element c : RbmData.children(rec, null)) {
            String list = LISTS.get(c.getTagName());
            if (list == null) {
                out.el(c.getTagName(), c.getTextContent().trim());
            } else {
                lists.computeIfAbsent(list, k -> new ArrayList<>()).add(c);
            }
        }
        for (Map.Entry<String, List<Element>> list : lists.entrySet()) {
            out.open(list.getKey());
            for (Element c : list.getValue()) {
                if (keep.test(c)) writeRecord(out, c.getTagName(), c, keep);
            }
            out.close(list.getKey());
        }
        out.close(name);
    }

    private String absolute(String value) {
        return value.startsWith("/") ? baseUrl + value : value;
    }

    // ---------------------------------------------------------------- bookmarks

    private static final class Bookmark {
        final int id, userId, rating;
        final Integer stationId, programId, segmentId;
        final String guid, time, createdAt;

        Bookmark(int id, int userId, int rating, Integer stationId, Integer programId, Integer segmentId,
                String guid, String time, String createdAt) {
            this.id = id;
            this.userId = userId;
            this.rating = rating;
            this.stationId = stationId;
            this.programId = programId;
            this.segmentId = segmentId;
            this.guid = guid;
            this.time = time;
            this.createdAt = createdAt;
        }
    }

    private final List<Bookmark> bookmarks = new ArrayList<>();
    private int nextBookmarkId = 1;
    /** Shares as "bookmark id: recipients", for tests to read. */
    public final List<String> shares = new ArrayList<>();

    private void bookmarks(HttpExchange ex, String method, Map<String, String> q) throws IOException, HttpError {
        User user = authenticate(ex);
        switch (method) {
            case "GET":
            case "HEAD": {
                int offset = intParam(q, "offset", 0);
                int limit = intParam(q, "limit", DEFAULT_LIMIT);
                if (offset < 0 || limit < 0) throw new HttpError(400, "offset and limit must not be negative");
                List<Bookmark> own = new ArrayList<>();
                synchronized (bookmarks) {
                    for (Bookmark b : bookmarks) if (b.userId == user.id) own.add(b);
                }
                own.sort(Comparator.comparingInt((Bookmark b) -> b.id).reversed());
                XmlOut out = new XmlOut().open("bookmarks");
                for (int i = offset; i < own.size() && i < (long) offset + limit; i++) writeBookmark(out, own.get(i));
                sendXml(ex, 200, out.close("bookmarks").toString());
                break;
            }
            case "POST":
                sendXml(ex, 201, writeBookmark(new XmlOut(), addBookmark(user, body(ex))).toString());
                break;
            default:
                throw new HttpError(405, "GET, POST", "Method not allowed: " + method);
        }
    }

    /**
     * A bookmark of a station's moment (station-id and time), of a program's segment (program-id
     * and segment-id) or of a station's feed item (station-id and guid); the rating is 0 to 5.
     */
    private Bookmark addBookmark(User user, Document body) throws HttpError {
        List<String> errors = new ArrayList<>();
        int rating = 0;
        String r = RbmData.text(body, "rating");
        if (r != null && !r.isEmpty()) {
            try {
                rating = Integer.parseInt(r);
            } catch (NumberFormatException e) {
                rating = -1;
            }
            if (rating < 0 || rating > 5) errors.add("Rating must be from 0 to 5");
        }
        Integer stationId = optionalInt(body, "station-id", errors);
        Integer programId = optionalInt(body, "program-id", errors);
        Integer segmentId = optionalInt(body, "segment-id", errors);
        String guid = emptyToNull(RbmData.text(body, "guid"));
        String time = emptyToNull(RbmData.text(body, "time"));
        if (time != null) {
            try {
                time = java.time.Instant.parse(time).toString();
            } catch (DateTimeParseException e) {
                errors.add("Time must be an ISO-8601 instant");
            }
        }
        if (stationId != null && data.station(stationId) == null) errors.add("Station not found: " + stationId);
        if (programId != null && !data.programs.containsKey(programId.toString())) errors.add("Program not found: " + programId);
        if (segmentId != null && allSegments(null, null, null).stream().noneMatch(s -> s.getAttribute("id").equals(segmentId.toString())
                && (programId == null || s.getAttribute("program").equals(programId.toString())))) {
            errors.add("Segment not found: " + segmentId);
        }
        boolean byTime = stationId != null && time != null && programId == null && segmentId == null && guid == null;
        boolean bySegment = programId != null && segmentId != null && stationId == null && time == null && guid == null;
        boolean byGuid = stationId != null && guid != null && time == null && programId == null && segmentId == null;
        if (!byTime && !bySegment && !byGuid) {
            errors.add("A bookmark needs station-id and time, program-id and segment-id, or station-id and guid");
        }
        if (!errors.isEmpty()) throw new HttpError(400, errors);
        synchronized (bookmarks) {
            Bookmark b = new Bookmark(nextBookmarkId++, user.id, rating, stationId, programId, segmentId, guid, time,
                    java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            bookmarks.add(b);
            return b;
        }
    }

    private Bookmark ownBookmark(User user, int id) throws HttpError {
        synchronized (bookmarks) {
            for (Bookmark b : bookmarks) if (b.id == id && b.userId == user.id) return b;
        }
        throw new HttpError(404, "Bookmark not found: " + id);
    }

    private void deleteBookmark(User user, int id) throws HttpError {
        Bookmark b = ownBookmark(user, id);
        synchronized (bookmarks) {
            bookmarks.remove(b);
        }
    }

    private String shareBookmark(User user, int id, Document body) throws HttpError {
        Bookmark b = ownBookmark(user, id);
        NodeList list = body.getElementsByTagName("email");
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) emails.add(list.item(i).getTextContent().trim());
        if (emails.isEmpty()) throw new HttpError(400, "At least one email is needed");
        for (String e : emails) {
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "Invalid email: " + e);
        }
        synchronized (shares) {
            shares.add(b.id + ": " + String.join(",", emails));
        }
        return new XmlOut().open("share").el("bookmark-id", b.id).el("recipients", emails.size()).close("share").toString();
    }

    private static Integer optionalInt(Document body, String name, List<String> errors) {
        String v = RbmData.text(body, name);
        if (v == null || v.isEmpty()) return null;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            errors.add(name + " must be a number");
            return null;
        }
    }

    private static XmlOut writeBookmark(XmlOut out, Bookmark b) {
        out.open("bookmark").el("id", b.id).el("rating", b.rating);
        if (b.stationId != null) out.el("station-id", b.stationId);
        if (b.programId != null) out.el("program-id", b.programId);
        if (b.segmentId != null) out.el("segment-id", b.segmentId);
        if (b.guid != null) out.el("guid", b.guid);
        if (b.time != null) out.el("time", b.time);
        return out.el("created-at", b.createdAt).close("bookmark");
    }

    // ---------------------------------------------------------------- on demand

    /**
     * The fixed segments and the episodes of the series, optionally only those of one program or
     * station and within [from, to] (either may be null: open).
     */
    private synchronized List<Element> allSegments(String programId, LocalDate from, LocalDate to) {
        List<Element> out = new ArrayList<>();
        for (Element s : data.segments) {
            if (programId != null && !programId.equals(s.getAttribute("program"))) continue;
            LocalDate air = LocalDate.parse(s.getAttribute("air-date"));
            if ((from == null || !air.isBefore(from)) && (to == null || !air.isAfter(to))) out.add(s);
        }
        LocalDate today = LocalDate.now();
        for (Element series : data.series) {
            String program = series.getAttribute("program");
            if (programId != null && !programId.equals(program)) continue;
            LocalDate first = today.minusMonths(RbmData.intAttr(series, "months", 1));
            if (from != null && from.isAfter(first)) first = from;
            LocalDate last = to != null && to.isBefore(today) ? to : today;
            int videoEvery = RbmData.intAttr(series, "video-every", 0);
            for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
                if (!onDay(series.getAttribute("days"), d.getDayOfWeek())) continue;
                out.add(episode(series, program, d, videoEvery));
            }
        }
        return out;
    }

    private Element episode(Element series, String program, LocalDate day, int videoEvery) {
        long number = day.toEpochDay() % 100000;
        String id = Long.toString(Integer.parseInt(program) * 100000L + number);
        Element e = episodeDoc.createElement("segment");
        e.setAttribute("id", id);
        e.setAttribute("station", series.getAttribute("station"));
        e.setAttribute("source", "RBMOnDemand");
        e.setAttribute("program", program);
        e.setAttribute("title", series.getAttribute("title").replace("{date}", day.format(EPISODE_TITLE_DATE)));
        e.setAttribute("air-date", day.toString());
        e.setAttribute("length", series.getAttribute("length"));
        e.setAttribute("position", "1");
        e.setAttribute("audio-url", "/audio/" + id + ".mp3");
        e.setAttribute("url", "/segments/" + id);
        for (Element c : RbmData.children(series, null)) {
            e.appendChild(episodeDoc.createElement(c.getTagName())).setTextContent(c.getTextContent().trim());
        }
        if (videoEvery > 0 && number % videoEvery == 0) {
            e.appendChild(episodeDoc.createElement("vimeoId")).setTextContent(id);
        }
        return e;
    }

    /** Whether the email and code are a member login of the station (email ignoring case). */
    private String stationLogin(int stationId, Document body) throws HttpError {
        if (data.station(stationId) == null) throw new HttpError(404, "Station not found: " + stationId);
        String email = RbmData.text(body, "authentication-email");
        String code = RbmData.text(body, "authentication-code");
        boolean ok = false;
        for (Element member : data.members) {
            ok |= RbmData.intAttr(member, "station", -1) == stationId
                    && member.getAttribute("email").equalsIgnoreCase(email == null ? "" : email)
                    && member.getAttribute("code").equals(code);
        }
        return new XmlOut().open("authenticated-content").el("station-id", stationId).el("authenticated", ok)
                .close("authenticated-content").toString();
    }

    // ---------------------------------------------------------------- users

    private static final class User {
        final int id;
        String login, password, email, firstName, lastName, stationId;

        User(int id) {
            this.id = id;
        }
    }

    private void user(HttpExchange ex, String method) throws IOException, HttpError {
        switch (method) {
            case "POST": {
                Document body = body(ex);
                User user;
                synchronized (users) {
                    user = new User(nextUserId);
                    apply(user, body, false);
                    validate(user, null);
                    nextUserId++;
                    users.add(user);
                }
                sendXml(ex, 201, userXml(user));
                break;
            }
            case "GET":
            case "HEAD":
                sendXml(ex, 200, userXml(authenticate(ex)));
                break;
            case "PUT": {
                User current = authenticate(ex);
                Document body = body(ex);
                synchronized (users) {
                    User changed = new User(current.id);
                    copy(current, changed);
                    apply(changed, body, true);
                    validate(changed, current);
                    copy(changed, current);
                }
                sendXml(ex, 200, userXml(current));
                break;
            }
            default:
                throw new HttpError(405, "GET, PUT, POST", "Method not allowed: " + method);
        }
    }

    /** Fields the body has are set; with {@code keepMissing} the others stay as they are. */
    private static void apply(User u, Document body, boolean keepMissing) {
        String v;
        if ((v = RbmData.text(body, "login")) != null || !keepMissing) u.login = emptyToNull(v);
        if ((v = RbmData.text(body, "password")) != null || !keepMissing) u.password = emptyToNull(v);
        if ((v = RbmData.text(body, "email")) != null || !keepMissing) u.email = emptyToNull(v);
        if ((v = RbmData.text(body, "first-name")) != null || !keepMissing) u.firstName = emptyToNull(v);
        if ((v = RbmData.text(body, "last-name")) != null || !keepMissing) u.lastName = emptyToNull(v);
        if ((v = RbmData.text(body, "station-id")) != null || !keepMissing) u.stationId = emptyToNull(v);
    }

    private static void copy(User from, User to) {
        to.login = from.login;
        to.password = from.password;
        to.email = from.email;
        to.firstName = from.firstName;
        to.lastName = from.lastName;
        to.stationId = from.stationId;
    }

    /** Throws 400 with every problem found; {@code self} is the user being updated, if any. */
    private void validate(User u, User self) throws HttpError {
        List<String> problems = new ArrayList<>();
        if (u.login == null) {
            problems.add("Login can't be blank");
        } else if (find(u.login, self, true) != null) {
            problems.add("Login has already been taken");
        }
        // Email is optional: the app's user sends none (its login is an email address).
        if (u.email != null && !u.email.matches("[^@\\s]+@[^@\\s]+")) {
            problems.add("Email is invalid");
        } else if (u.email != null && find(u.email, self, false) != null) {
            problems.add("Email has already been taken");
        }
        if (u.password == null) {
            problems.add("Password can't be blank");
        } else if (u.password.length() < 4) {
            problems.add("Password is too short (minimum is 4 characters)");
        }
        if (u.stationId != null && !u.stationId.matches("\\d+")) problems.add("Station id is not a number");
        if (!problems.isEmpty()) throw new HttpError(400, problems);
    }

    /** Another user (not {@code self}) with this login or email, ignoring case. */
    private User find(String value, User self, boolean byLogin) {
        for (User u : users) {
            String v = byLogin ? u.login : u.email;
            if (u != self && value.equalsIgnoreCase(v)) return u;
        }
        return null;
    }

    private User authenticate(HttpExchange ex) throws HttpError {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon >= 0) {
                synchronized (users) {
                    User u = find(pair.substring(0, colon), null, true);
                    if (u != null && u.password.equals(pair.substring(colon + 1))) return u;
                }
            }
        }
        throw new HttpError(401, "Invalid login or password");
    }

    private String userXml(User u) {
        synchronized (users) {
            return new XmlOut().open("user")
                    .el("id", u.id)
                    .el("login", u.login)
                    .el("email", u.email)
                    .el("first-name", u.firstName)
                    .el("last-name", u.lastName)
                    .el("station-id", u.stationId)
                    .close("user").toString();
        }
    }

    private static Document body(HttpExchange ex) throws HttpError {
        try (InputStream in = ex.getRequestBody()) {
            return RbmData.parse(in);
        } catch (IOException e) {
            throw new HttpError(400, "Request body is not a well-formed user XML document");
        }
    }

    // ---------------------------------------------------------------- feeds and images

    private void feed(HttpExchange ex, String name) throws IOException, HttpError {
        Element feed = data.feeds.get(name);
        if (feed == null) throw new HttpError(404, "No such feed: " + name);
        if (feed.getAttribute("auth").equals("user")) authenticate(ex);
        Document doc = RbmData.parse(data.dir.resolve(feed.getAttribute("file")));
        absolutize(doc.getDocumentElement());
        doc.setXmlStandalone(true);
        StringWriter w = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.transform(new DOMSource(doc), new StreamResult(w));
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, feed.getAttribute("content-type") + "; charset=utf-8", w.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Makes "/..." URLs in url, href and src attributes, link and guid texts and src="/..." in HTML absolute. */
    private void absolutize(Element e) {
        for (String a : new String[] {"url", "href", "src"}) {
            if (e.hasAttribute(a)) e.setAttribute(a, absolute(e.getAttribute(a)));
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                absolutize((Element) n);
            } else if (n instanceof Text) {
                String text = n.getNodeValue();
                String tag = e.getTagName();
                if ((tag.equals("link") || tag.equals("guid")) && text.trim().startsWith("/")) {
                    text = absolute(text.trim());
                }
                n.setNodeValue(text.replace("src=\"/", "src=\"" + baseUrl + "/"));
            }
        }
    }

    /** A 64x64 PNG with a colour taken from the name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(path.hashCode() & 0xFFFFFF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) img.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final List<String> messages;
        final String allow;

        HttpError(int status, String message) {
            this(status, List.of(message));
        }

        HttpError(int status, List<String> messages) {
            super(String.join("; ", messages), null, false, false);
            this.status = status;
            this.messages = messages;
            this.allow = null;
        }

        HttpError(int status, String allow, String message) {
            super(message, null, false, false);
            this.status = status;
            this.messages = List.of(message);
            this.allow = allow;
        }
    }

    private static void allow(String method, String... allowed) throws HttpError {
        for (String a : allowed) {
            if (a.equals(method)) return;
        }
        throw new HttpError(405, String.join(", ", allowed), "Method not allowed: " + method);
    }

    private static String errors(List<String> messages) {
        XmlOut out = new XmlOut().open("errors");
        for (String m : messages) out.el("error", m);
        return out.close("errors").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(k, v);
        }
        return q;
    }

    /** An integer parameter; absent or blank gives {@code fallback}, or 400 when there is none. */
    private static int intParam(Map<String, String> q, String name, Integer fallback) throws HttpError {
        String v = q.get(name);
        if (v == null || v.isBlank()) {
            if (fallback == null) throw new HttpError(400, name + " is required");
            return fallback;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be an integer: " + v);
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isBlank() ? null : s.trim();
    }

    /** Sends the request on (302) to the same path and query at {@code baseUrl}. */
    private static void sendOn(HttpExchange ex, String baseUrl) throws IOException {
        ex.getResponseHeaders().set("Location", baseUrl + ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void sendXml(HttpExchange ex, int status, String xml) throws IOException {
        send(ex, status, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
