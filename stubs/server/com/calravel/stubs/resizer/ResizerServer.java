/*
 * Stand-in for the image resize server (normally https://resize.radiobookmark.com/resizer/), for the
 * app's "resizer:" image URIs (com.calravel.pma.core.resizer.Resizer). Plain JDK HttpServer on a
 * free loopback port:
 *
 *   POST /resizer/{md5}   body: the resize request XML (res/raw/resizer.xml filled in), whose MD5
 *                         the path names. Fetches <url>, scales it to cover <width> x <height> and
 *                         crops it to that size (<justify>: top, bottom, left, right, else centred),
 *                         answers a PNG. 400 for a body that doesn't match its MD5 or is no request,
 *                         404 when the image can't be fetched or read (the app then loads the
 *                         original image itself).
 *
 * Point the app at it with Resizer.baseUrl = baseUrl() + "/resizer/".
 */
package com.calravel.stubs.resizer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public final class ResizerServer {
    private static final int MAX_SIDE = 4096;

    private final HttpServer server;

    private ResizerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/resizer/", this::handle);
        server.start();
    }

    public static ResizerServer start() throws IOException {
        return new ResizerServer();
    }

    public String baseUrl() {
        String host = server.getAddress().getAddress().getHostAddress();
        return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl() + "/resizer/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String md5 = ex.getRequestURI().getPath().substring("/resizer/".length());
            if (!md5(new String(body, StandardCharsets.UTF_8)).equals(md5)) {
                send(ex, 400, "text/plain", "The path is not the MD5 of the request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Document request;
            int width;
            int height;
            try {
                request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
                width = Integer.parseInt(text(request, "width"));
                height = Integer.parseInt(text(request, "height"));
            } catch (Exception e) {
                send(ex, 400, "text/plain", ("Not a resize request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (width < 1 || height < 1 || width > MAX_SIDE || height > MAX_SIDE) {
                send(ex, 400, "text/plain", "Bad size".getBytes(StandardCharsets.UTF_8));
                return;
            }
            BufferedImage original = fetch(text(request, "url"));
            if (original == null) {
                send(ex, 404, "text/plain", "Image not available".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(resize(original, width, height, text(request, "justify")), "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        }
    }

    private static BufferedImage fetch(String url) {
        try (InputStream in = URI.create(url).toURL().openStream()) {
            return ImageIO.read(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static BufferedImage resize(BufferedImage src, int width, int height, String justify) {
        double scale = Math.max((double) width / src.getWidth(), (double) height / src.getHeight());
        int scaledWidth = (int) Math.ceil(src.getWidth() * scale);
        int scaledHeight = (int) Math.ceil(src.getHeight() * scale);
        int x = switch (justify) {
            case "left" -> 0;
            case "right" -> width - scaledWidth;
            default -> (width - scaledWidth) / 2;
        };
        int y = switch (justify) {
            case "top" -> 0;
            case "bottom", "below" -> height - scaledHeight;
            default -> (height - scaledHeight) / 2;
        };
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, x, y, scaledWidth, scaledHeight, null);
        g.dispose();
        return out;
    }

    private static String text(Document doc, String tag) {
        var nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
