/*
 * Stand-in for Amperwave's ad gateway (normally https://console.amperwave.com, set by the
 * "amperwave.baseUrl" system property), for the app's AmperwaveLoader. Plain JDK HttpServer on
 * 127.0.0.1; each answer is built from the request's sid and stubs/data/amperwave/ads.properties:
 *
 *   GET /gateway/getmediavast.php?sid=ID   VAST 3 inline ad: linear audio (media files on the stream
 *                                          stand-in) and companion banners; an empty VAST for an
 *                                          unknown sid (no ad)
 *   GET /companion/ID-WxH.png              the companion banner, a generated image of that size
 * Audio comes from the stream stand-in, whose base URL is given at start.
 */
package com.calravel.stubs.amperwave;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class AmperwaveServer {
    private static final Pattern COMPANION = Pattern.compile("/companion/(\\w+)-(\\d{1,4})x(\\d{1,4})\\.png");

    private final HttpServer server;
    private final Properties ads = new Properties();
    private final String streamBaseUrl;

    private AmperwaveServer(Path dir, String streamBaseUrl) throws IOException {
        try (Reader r = Files.newBufferedReader(dir.resolve("ads.properties"))) {
            ads.load(r);
        }
        this.streamBaseUrl = streamBaseUrl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AmperwaveServer start(Path dataDir, String streamBaseUrl) throws IOException {
        return new AmperwaveServer(dataDir, streamBaseUrl);
    }

    public static AmperwaveServer start(String streamBaseUrl) throws IOException {
        return start(Path.of("stubs/data/amperwave"), streamBaseUrl);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AmperwaveServer s = start(args.length > 0 ? args[0] : "http://127.0.0.1:8000");
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (path.equals("/gateway/getmediavast.php")) {
                vast(ex, sid(ex.getRequestURI().getRawQuery()));
            } else if ((m = COMPANION.matcher(path)).matches() && ads.containsKey(m.group(1) + ".adId")) {
                banner(ex, m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String sid(String rawQuery) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("sid=")) return URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
        }
        return null;
    }

    private void vast(HttpExchange ex, String sid) throws IOException {
        String adId = sid == null ? null : ads.getProperty(sid + ".adId");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">");
        if (adId != null) {
            int seconds = Integer.parseInt(ads.getProperty(sid + ".duration"));
            xml.append("<Ad id=\"").append(adId).append("\"><InLine><AdSystem>Amperwave stand-in</AdSystem>")
               .append("<AdTitle>").append(ads.getProperty(sid + ".title")).append("</AdTitle>")
               .append("<Impression><![CDATA[").append(baseUrl()).append("/impression?sid=").append(sid).append("]]></Impression>")
               .append("<Creatives><Creative><Linear>")
               .append(String.format("<Duration>%02d:%02d:%02d</Duration><MediaFiles>", seconds / 3600, seconds / 60 % 60, seconds % 60));
            for (String file : ads.getProperty(sid + ".media").split(",")) {
                String[] f = file.trim().split(":", 3);
                xml.append("<MediaFile delivery=\"progressive\" type=\"audio/").append(f[0].equals("mp3") ? "mpeg" : f[0])
                   .append("\" codec=\"").append(f[0]).append("\" bitrate=\"").append(f[1]).append("\"><![CDATA[")
                   .append(streamBaseUrl).append(f[2]).append("]]></MediaFile>");
            }
            xml.append("</MediaFiles></Linear></Creative><Creative><CompanionAds>");
            for (String size : ads.getProperty(sid + ".companions").split(",")) {
                String[] wh = size.trim().split("x");
                xml.append("<Companion width=\"").append(wh[0]).append("\" height=\"").append(wh[1]).append("\">")
                   .append("<StaticResource creativeType=\"image/png\"><![CDATA[").append(baseUrl()).append("/companion/")
                   .append(sid).append('-').append(wh[0]).append('x').append(wh[1]).append(".png]]></StaticResource>")
                   .append("<CompanionClickThrough><![CDATA[").append(baseUrl()).append("/click?sid=").append(sid)
                   .append("]]></CompanionClickThrough></Companion>");
            }
            xml.append("</CompanionAds></Creative></Creatives></InLine></Ad>");
        }
        xml.append("</VAST>\n");
        byte[] bytes = xml.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A banner of the asked size in a colour of its own ad. */
    private void banner(HttpExchange ex, String sid, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(ads.getProperty(sid + ".adId").hashCode() & 0xffffff);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
    }
}
