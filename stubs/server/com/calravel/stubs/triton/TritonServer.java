/*
 * Stand-in for Triton's player services (normally https://playerservices.streamtheworld.com, set by
 * the "triton.baseUrl" system property), for the app's Triton client
 * (com.calravel.pma.feature.triton). Plain JDK HttpServer on 127.0.0.1; each answer is built from the
 * request's mount and the mounts in stubs/data/triton/mounts.properties:
 *
 *   GET /api/livestream?mount=M&version=1.9   provisioning XML: this server as the mount's server, with
 *                                              sideband metadata on (404 status inside for an unknown mount)
 *   GET /pls/M.pls                             PLS playlist of the mount's stream
 *   GET /api/livestream-redirect/M[.ext]       302 to the mount's stream
 *   GET /M_SC[?sbmid=...]                      302 to the mount's audio on the stream stand-in
 *   GET /M_SBM?sbmid=S                         server-sent events: one sideband metadata event per ad cue
 *   GET /vast?ad_id=A                          VAST 3 answer of that ad (a companion with an HTML resource)
 * Audio comes from the stream stand-in, whose base URL is given at start.
 */
package com.calravel.stubs.triton;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TritonServer {
    private static final Pattern STREAM = Pattern.compile("/([-\\w~%]+)_(SC|SBM)");
    private static final Pattern PLS = Pattern.compile("/pls/(?:[-\\w%]+~)?([-\\w%]+)\\.pls");
    private static final Pattern REDIRECT = Pattern.compile("/api/livestream-redirect/(?:[-\\w%]+~)?([-\\w%]+)(\\.[-\\w.]+)?");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Properties mounts = new Properties();
    private final String streamBaseUrl;

    private TritonServer(Path dir, String streamBaseUrl) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve("mounts.properties"))) {
            mounts.load(r);
        }
        this.streamBaseUrl = streamBaseUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "triton-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static TritonServer start(Path dataDir, String streamBaseUrl) throws IOException {
        return new TritonServer(dataDir, streamBaseUrl);
    }

    public static TritonServer start(String streamBaseUrl) throws IOException {
        return start(Path.of("stubs/data/triton"), streamBaseUrl);
    }

    public String baseUrl() {
        return "http://" + host() + ":" + server.getAddress().getPort();
    }

    private String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        TritonServer s = start(args.length > 0 ? args[0] : "http://127.0.0.1:8000");
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/api/livestream")) {
                provisioning(ex, query.get("mount"));
            } else if ((m = PLS.matcher(path)).matches()) {
                if (!known(m.group(1))) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String stream = baseUrl() + "/" + m.group(1) + "_SC";
                send(ex, 200, "audio/x-scpls", "[playlist]\nFile1=" + stream + "\nTitle1="
                        + mounts.getProperty(m.group(1) + ".name") + "\nLength1=-1\nNumberOfEntries=1\nVersion=2\n");
            } else if ((m = REDIRECT.matcher(path)).matches()) {
                redirect(ex, known(m.group(1)) ? baseUrl() + "/" + m.group(1) + "_SC" : null);
            } else if ((m = STREAM.matcher(path)).matches()) {
                String mount = m.group(1);
                if (m.group(2).equals("SC")) {
                    redirect(ex, known(mount) ? streamBaseUrl + mounts.getProperty(mount + ".stream") : null);
                } else {
                    sideband(ex, mount, query.get("sbmid"));
                }
            } else if (path.equals("/vast")) {
                vast(ex, query.get("ad_id"));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private boolean known(String mount) {
        return mount != null && mounts.containsKey(mount + ".name");
    }

    private void provisioning(HttpExchange ex, String mount) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<live_stream_config version=\"1.9\">\n  <mountpoints>\n    <mountpoint>\n");
        if (!known(mount)) {
            xml.append("      <status><status-code>404</status-code><status-message>Mount not found</status-message></status>\n");
        } else {
            xml.append("      <status><status-code>200</status-code><status-message>OK</status-message></status>\n")
               .append("      <transports><transport>http</transport></transports>\n")
               .append("      <metadata><sse-sideband enabled=\"true\" streamSuffix=\"_SC\" metadataSuffix=\"_SBM\"/></metadata>\n")
               .append("      <servers><server sid=\"1\"><ip>").append(host()).append("</ip><ports><port type=\"http\">")
               .append(server.getAddress().getPort()).append("</port></ports></server></servers>\n")
               .append("      <mount>").append(mount).append("</mount>\n");
        }
        xml.append("    </mountpoint>\n  </mountpoints>\n</live_stream_config>\n");
        send(ex, 200, "text/xml; charset=UTF-8", xml.toString());
    }

    /** One event per ad cue of the mount; a request without its session id (sbmid) is refused. */
    private void sideband(HttpExchange ex, String mount, String sbmid) throws IOException {
        if (!known(mount)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        if (sbmid == null || sbmid.isBlank()) {
            send(ex, 400, "text/plain", "sbmid missing\n");
            return;
        }
        StringBuilder events = new StringBuilder();
        int n = 0;
        for (String cue : mounts.getProperty(mount + ".ads", "").split(",")) {
            if (cue.isBlank()) continue;
            String[] c = cue.trim().split(":", 3);
            events.append("id: ").append(sbmid).append('-').append(++n).append('\n')
                  .append("data: {\"name\":\"ad\",\"parameters\":{\"ad_id\":\"").append(c[0])
                  .append("\",\"cue_time_duration\":").append(Integer.parseInt(c[1]))
                  .append(",\"ad_vast_url\":\"").append(baseUrl()).append("/vast?ad_id=").append(c[0])
                  .append("\"}}\n\n");
        }
        send(ex, 200, "text/event-stream", events.toString());
    }

    private void vast(HttpExchange ex, String adId) throws IOException {
        String title = null;
        for (String key : mounts.stringPropertyNames()) {
            if (!key.endsWith(".ads")) continue;
            for (String cue : mounts.getProperty(key).split(",")) {
                String[] c = cue.trim().split(":", 3);
                if (c.length == 3 && c[0].equals(adId)) title = c[2];
            }
        }
        if (title == null) {
            send(ex, 200, "text/xml; charset=UTF-8", "<VAST version=\"3.0\"/>\n");
            return;
        }
        String html = "<div class=\"ad\" data-ad-id=\"" + adId + "\"><p>" + title + "</p></div>";
        send(ex, 200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<VAST version=\"3.0\"><Ad id=\"" + adId + "\"><InLine>"
                + "<AdSystem>Triton stand-in</AdSystem><AdTitle>" + title + "</AdTitle>"
                + "<Creatives><Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<HTMLResource><![CDATA[" + html + "]]></HTMLResource>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>\n");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        if (location == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
