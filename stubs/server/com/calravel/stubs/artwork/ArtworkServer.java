/*
 * Stand-in for the music search that the app asks for song artwork (FetchArtworkUrlTask; the real
 * service can't be reached here), in the same request and answer form. Plain JDK HttpServer on
 * 127.0.0.1, answering from the catalogue in stubs/data/artwork:
 *
 *   GET /search?term=words&media=music&limit=N   the catalogue records that have every word of the
 *                                                term in their artist, track, album or composer
 *                                                (case ignored), at most N (default 50), as
 *                                                {"resultCount":n,"results":[{..., "artworkUrl100":...}]}
 *   GET /art/{id}/{W}x{H}bb.png                  record id's cover: a W x H PNG of one colour
 */
package com.calravel.stubs.artwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ArtworkServer {

    private static final Pattern ART = Pattern.compile("/art/(\\d+)/(\\d{1,4})x(\\d{1,4})bb\\.png");
    private static final int MAX_SIDE = 1000;

    private record Record(int id, String artist, String track, String album, String composer) {
        String words() {
            return (artist + " " + track + " " + album + " " + composer).toLowerCase(Locale.ROOT);
        }
    }

    private final List<Record> catalogue = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private ArtworkServer(Path dir) throws IOException {
        int id = 1;
        for (String line : Files.readAllLines(dir.resolve("catalogue.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            catalogue.add(new Record(id++, field(f, 0), field(f, 1), field(f, 2), field(f, 3)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "artwork-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ArtworkServer start(Path dataDir) throws IOException {
        return new ArtworkServer(dataDir);
    }

    /** Starts with stubs/data/artwork relative to the working directory (the project root). */
    public static ArtworkServer start() throws IOException {
        return start(Path.of("stubs", "data", "artwork"));
    }

    /** For example {@code http://127.0.0.1:40123}; the app's setting is artwork.baseUrl. */
    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ArtworkServer s = args.length > 0 ? start(Path.of(args[0])) : start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Matcher art = ART.matcher(path);
            if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")) {
                ex.getResponseHeaders().set("Allow", "GET, HEAD");
                send(ex, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/search")) {
                search(ex, query(ex.getRequestURI().getRawQuery()));
            } else if (art.matches() && Integer.parseInt(art.group(1)) <= catalogue.size()
                    && Integer.parseInt(art.group(1)) > 0) {
                int w = Math.min(MAX_SIDE, Math.max(1, Integer.parseInt(art.group(2))));
                int h = Math.min(MAX_SIDE, Math.max(1, Integer.parseInt(art.group(3))));
                send(ex, 200, "image/png", png(Integer.parseInt(art.group(1)), w, h));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        int limit;
        try {
            limit = Integer.parseInt(q.getOrDefault("limit", "50").trim());
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", "limit must be a number".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] words = q.getOrDefault("term", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Record> found = new ArrayList<>();
        for (Record r : catalogue) {
            if (found.size() >= limit) break;
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) all &= r.words().contains(w);
            if (all) found.add(r);
        }
        StringBuilder results = new StringBuilder();
        for (Record r : found) {
            if (results.length() > 0) results.append(',');
            results.append("{\"wrapperType\":\"track\",\"kind\":\"song\",\"trackId\":").append(r.id())
                    .append(",\"artistName\":").append(json(r.artist()))
                    .append(",\"trackName\":").append(json(r.track()))
                    .append(",\"collectionName\":").append(json(r.album()))
                    .append(",\"artworkUrl100\":").append(json(baseUrl() + "/art/" + r.id() + "/100x100bb.png"))
                    .append('}');
        }
        String body = "{\"resultCount\":" + found.size() + ",\"results\":[" + results + "]}";
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(int id, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.hashCode(id * 0x9E3779B1) & 0xFFFFFF).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
