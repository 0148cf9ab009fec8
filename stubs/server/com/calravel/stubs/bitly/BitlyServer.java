/*
 * Stand-in for the Bitly API (normally https://api-ssl.bitly.com), for the app's share links
 * (com.calravel.pra.urlshortener.bitly.BitlyUrlShortener). Plain JDK HttpServer on a free loopback
 * port; it shortens for real, keeping the links it made in memory:
 *
 *   POST /v4/shorten   {"long_url": "..."} with "Authorization: Bearer <token>" of the token the
 *                      server was started with: 201 and the new link, or 200 and the link made
 *                      before for the same long URL; 403 for another token, 400 for a bad body
 *   GET  /{hash}       301 to the long URL of that link, 404 for an unknown one
 *
 * Point the app at it with the system property bitly.baseUrl=<baseUrl()>.
 */
package com.calravel.stubs.bitly;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BitlyServer {
    private static final Pattern LONG_URL = Pattern.compile("\"long_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final HttpServer server;
    private final String token;
    private final Map<String, String> hashByLongUrl = new HashMap<>();
    private final Map<String, String> longUrlByHash = new HashMap<>();

    private BitlyServer(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server that accepts the access token [token]. */
    public static BitlyServer start(String token) throws IOException {
        return new BitlyServer(token);
    }

    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BitlyServer s = start(args.length > 0 ? args[0] : "token");
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/v4/shorten")) {
                if (!ex.getRequestMethod().equals("POST")) {
                    send(ex, 405, "{\"message\":\"METHOD_NOT_ALLOWED\"}");
                } else if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    send(ex, 403, "{\"message\":\"FORBIDDEN\"}");
                } else {
                    shorten(ex);
                }
            } else if (ex.getRequestMethod().equals("GET") && path.matches("/[0-9a-zA-Z]+")) {
                String longUrl = longUrl(path.substring(1));
                if (longUrl == null) {
                    send(ex, 404, "{\"message\":\"NOT_FOUND\"}");
                } else {
                    ex.getResponseHeaders().set("Location", longUrl);
                    ex.sendResponseHeaders(301, -1);
                }
            } else {
                send(ex, 404, "{\"message\":\"NOT_FOUND\"}");
            }
        }
    }

    private void shorten(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = LONG_URL.matcher(body);
        String longUrl = m.find() ? unescape(m.group(1)) : null;
        if (longUrl == null || !isHttpUrl(longUrl)) {
            send(ex, 400, "{\"message\":\"INVALID_ARG_LONG_URL\"}");
            return;
        }
        boolean created;
        String hash;
        synchronized (this) {
            hash = hashByLongUrl.get(longUrl);
            created = hash == null;
            if (created) {
                hash = encode(hashByLongUrl.size() + 1);
                hashByLongUrl.put(longUrl, hash);
                longUrlByHash.put(hash, longUrl);
            }
        }
        String link = baseUrl() + "/" + hash;
        send(ex, created ? 201 : 200, "{\"created_at\":\"" + Instant.now() + "\",\"id\":\""
                + link.replaceFirst("^https?://", "") + "\",\"link\":\"" + link + "\",\"long_url\":\""
                + escape(longUrl) + "\"}");
    }

    private synchronized String longUrl(String hash) {
        return longUrlByHash.get(hash);
    }

    private static boolean isHttpUrl(String url) {
        try {
            URI uri = new URI(url);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Base-62 digits of n, at least six of them like Bitly's. */
    private static String encode(long n) {
        StringBuilder sb = new StringBuilder();
        for (long v = n * 7919 + 1_000_000_000L; v > 0; v /= DIGITS.length()) {
            sb.append(DIGITS.charAt((int) (v % DIGITS.length())));
        }
        return sb.reverse().toString();
    }

    private static String unescape(String s) {
        return s.replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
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
