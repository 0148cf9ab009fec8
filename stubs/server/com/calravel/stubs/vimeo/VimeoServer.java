/*
 * Stand-in for Vimeo's player config API (normally https://player.vimeo.com), which the app asks
 * for a video's files (com.calravel.common.vimeo.Vimeo.fetchVideoUrl). Plain JDK HttpServer on a
 * free loopback port:
 *
 *   GET /video/{id}/config   the video's player config: request.files.progressive lists one MP4
 *                            file, the stream stand-in's clip.mp4 (the id is passed on as ?video=)
 *                            404 for an id that is not a number
 *
 * Point the app at it with the system property vimeo.playerUrl=<baseUrl()>.
 */
package com.calravel.stubs.vimeo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VimeoServer {
    private static final Pattern CONFIG = Pattern.compile("/video/(\\d+)/config");

    private final HttpServer server;
    private final String mediaBaseUrl;

    private VimeoServer(String mediaBaseUrl) throws IOException {
        this.mediaBaseUrl = mediaBaseUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server whose videos are the clip.mp4 of the stream stand-in at [mediaBaseUrl]. */
    public static VimeoServer start(String mediaBaseUrl) throws IOException {
        return new VimeoServer(mediaBaseUrl);
    }

    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? args[0] : "http://127.0.0.1:8000").baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher m = CONFIG.matcher(ex.getRequestURI().getPath());
            if (!ex.getRequestMethod().equals("GET") || !m.matches()) {
                send(ex, 404, "{\"message\":\"not found\"}");
                return;
            }
            String id = m.group(1);
            send(ex, 200, "{\"video\":{\"id\":" + id + "},\"request\":{\"files\":{\"progressive\":["
                    + "{\"height\":360,\"width\":640,\"mime\":\"video/mp4\",\"url\":\""
                    + mediaBaseUrl + "/clip.mp4?video=" + id + "\"}]}}}");
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
