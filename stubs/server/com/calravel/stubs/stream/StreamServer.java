/*
 * Stand-in for the Icecast/SHOUTcast servers that the radio streams come from (the real ones can't
 * be reached here). Serves, on a free loopback port:
 *   GET /live.mp3  the clip looped endlessly at its bitrate (after a short burst), Icecast-style:
 *                  icy-name/icy-genre/icy-br headers and, when the request says "Icy-MetaData: 1",
 *                  icy-metaint plus a metadata block (StreamTitle='Artist - Title';) every metaint
 *                  audio bytes, zero-length while the title hasn't changed; titles cycle from titles.txt
 *   GET /clip.mp3  the clip on demand, with Content-Length and single byte-range requests
 *   GET /clip.mp4  a short video clip (H.264 and AAC in MP4) for the video player, the same way
 *   GET /live.m3u, /live.pls  playlists of the stream, ${base} made this server's address
 *   GET .../playlist.m3u8  a live HLS media playlist at any path: a sliding window of MP3 segments
 *                  cut from the clip looped since the epoch, each of whole frames
 *   GET .../playlist_dvr_timeshift-<seconds>-<buffer>.m3u8  the same playlist that many seconds behind
 *                  live (the SG rewind form)
 *   GET .../segment-<n>.mp3  segment n of that timeline
 * Data: stubs/data/stream/ (clip.mp3, clip.mp4, stream.properties, titles.txt, live.m3u, live.pls).
 */
package com.calravel.stubs.stream;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StreamServer {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d{0,9})-(\\d{0,9})");
    private static final Pattern HLS = Pattern.compile("(.*)/playlist(?:_dvr_timeshift-(-?\\d+)-\\d+)?\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile(".*/segment-(\\d+)\\.mp3");

    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] clip, video;
    private final List<String> titles;
    private final String name, genre, m3u, pls;
    private final int kbps, metaint, titleSeconds, burstSeconds, segmentFrames, window;
    /** Where each of the clip's MPEG audio frames starts (and, last, the clip's end); a frame's length in seconds. */
    private final int[] frames;
    private final double frameSeconds;

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

    private StreamServer(Path dir) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("stream.properties"))) {
            p.load(r);
        }
        name = p.getProperty("name");
        genre = p.getProperty("genre");
        kbps = Integer.parseInt(p.getProperty("bitrate"));
        metaint = Integer.parseInt(p.getProperty("metaint"));
        titleSeconds = Integer.parseInt(p.getProperty("titleSeconds"));
        burstSeconds = Integer.parseInt(p.getProperty("burstSeconds"));
        window = Integer.parseInt(p.getProperty("hlsWindow"));
        clip = Files.readAllBytes(dir.resolve("clip.mp3"));
        List<Integer> starts = new ArrayList<>();
        double seconds = 0;
        for (int at = 0; at + 4 <= clip.length; ) {
            // Layer III header: version, bitrate index, sample rate index, padding
            boolean mpeg1 = (clip[at + 1] >> 3 & 3) == 3;
            int rate = new int[] {44100, 48000, 32000}[clip[at + 2] >> 2 & 3] / (mpeg1 ? 1 : (clip[at + 1] >> 3 & 3) == 2 ? 2 : 4);
            int bitrate = (mpeg1 ? MPEG1_KBPS : MPEG2_KBPS)[clip[at + 2] >> 4 & 15];
            starts.add(at);
            seconds = (mpeg1 ? 1152.0 : 576.0) / rate;
            at += (mpeg1 ? 144000 : 72000) * bitrate / rate + (clip[at + 2] >> 1 & 1);
        }
        starts.add(clip.length);
        frames = starts.stream().mapToInt(Integer::intValue).toArray();
        frameSeconds = seconds;
        segmentFrames = (int) Math.round(Double.parseDouble(p.getProperty("hlsSegmentSeconds")) / frameSeconds);
        video = Files.readAllBytes(dir.resolve("clip.mp4"));
        titles = Files.readAllLines(dir.resolve("titles.txt")).stream().filter(s -> !s.isBlank()).toList();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m3u = Files.readString(dir.resolve("live.m3u")).replace("${base}", baseUrl());
        pls = Files.readString(dir.resolve("live.pls")).replace("${base}", baseUrl());
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stream-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StreamServer start(Path dataDir) throws IOException {
        return new StreamServer(dataDir);
    }

    public static StreamServer start() throws IOException {
        return start(Path.of("stubs/data/stream"));
    }

    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0); // closes open connections, so streaming writes fail
        executor.shutdownNow(); // and sleeping stream threads are interrupted
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws IOException {
        StreamServer s = args.length > 0 ? start(Path.of(args[0])) : start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher hls = HLS.matcher(ex.getRequestURI().getPath()), segment = SEGMENT.matcher(ex.getRequestURI().getPath());
            if (hls.matches()) {
                text(ex, "application/vnd.apple.mpegurl", playlist(hls.group(1), hls.group(2) == null ? 0 : Long.parseLong(hls.group(2))));
                return;
            } else if (segment.matches()) {
                clip(ex, segment(Long.parseLong(segment.group(1))), "audio/mpeg");
                return;
            }
            switch (ex.getRequestURI().getPath()) {
                case "/live.mp3" -> live(ex);
                case "/clip.mp3" -> clip(ex, clip, "audio/mpeg");
                case "/clip.mp4" -> clip(ex, video, "video/mp4");
                case "/live.m3u" -> text(ex, "audio/x-mpegurl", m3u);
                case "/live.pls" -> text(ex, "audio/x-scpls", pls);
                default -> ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void live(HttpExchange ex) throws IOException {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", "audio/mpeg");
        h.set("Cache-Control", "no-cache");
        h.set("icy-name", name);
        h.set("icy-genre", genre);
        h.set("icy-br", String.valueOf(kbps));
        if (icy) h.set("icy-metaint", String.valueOf(metaint));
        ex.sendResponseHeaders(200, 0);
        long bytesPerSecond = kbps * 1000L / 8, start = System.nanoTime(), sent = 0;
        int pos = 0, toMeta = metaint, lastTitle = -1;
        OutputStream out = ex.getResponseBody();
        try {
            while (true) {
                long allowed = (long) ((burstSeconds + (System.nanoTime() - start) / 1e9) * bytesPerSecond);
                if (allowed <= sent) {
                    Thread.sleep(100);
                    continue;
                }
                int n = (int) Math.min(Math.min(4096, allowed - sent), Math.min(clip.length - pos, icy ? toMeta : 4096));
                out.write(clip, pos, n);
                sent += n;
                pos = (pos + n) % clip.length;
                if (icy && (toMeta -= n) == 0) {
                    int t = (int) (sent / (titleSeconds * bytesPerSecond) % titles.size());
                    out.write(metadata(t == lastTitle ? null : titles.get(t)));
                    lastTitle = t;
                    toMeta = metaint;
                }
                out.flush();
            }
        } catch (InterruptedException e) {
            // stop()
        }
    }

    /** The live window of segments that ended [behind] seconds ago or earlier, their URLs under [dir]. */
    private String playlist(String dir, long behind) {
        double length = segmentFrames * frameSeconds;
        long last = (long) Math.floor((System.currentTimeMillis() / 1000.0 - behind) / length) - 1;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (long) Math.ceil(length)
                + "\n#EXT-X-MEDIA-SEQUENCE:" + (last - window + 1) + "\n");
        for (long n = last - window + 1; n <= last; n++) {
            b.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s%s/segment-%d.mp3\n", length, baseUrl(), dir, n));
        }
        return b.toString();
    }

    /** Segment [n]: the frames of the clip, looped, from frame n x segmentFrames on. */
    private byte[] segment(long n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count = frames.length - 1;
        for (long f = n * segmentFrames; f < (n + 1) * segmentFrames; f++) {
            int i = (int) (f % count);
            out.write(clip, frames[i], frames[i + 1] - frames[i]);
        }
        return out.toByteArray();
    }

    /** One ICY metadata block: length byte L, then L*16 bytes of StreamTitle padded with zeros. */
    private static byte[] metadata(String title) {
        if (title == null) return new byte[1];
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] b = new byte[1 + blocks * 16];
        b[0] = (byte) blocks;
        System.arraycopy(text, 0, b, 1, Math.min(text.length, blocks * 16));
        return b;
    }

    private static void clip(HttpExchange ex, byte[] clip, String type) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        h.set("Accept-Ranges", "bytes");
        int from = 0, to = clip.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        // Only a single range is served. A multi-range header such as "bytes=0-1,5-6", or any
        // header that does not match RANGE, gets the whole clip with a 200. HTTP lets a server
        // ignore Range like this, but unlike servers that answer multipart/byteranges, this one
        // never returns several ranges.
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) { // suffix: the last N bytes
                from = Math.max(0, clip.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + clip.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + clip.length);
        }
        ex.sendResponseHeaders(code, to - from + 1);
        ex.getResponseBody().write(clip, from, to - from + 1);
    }

    private static void text(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }
}
