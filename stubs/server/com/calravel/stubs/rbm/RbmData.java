package com.calravel.stubs.rbm;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The hand-written data files of the RBM stand-in server (stubs/data/rbm), read once at start. */
final class RbmData {

    /** A station group: the id of its brand station and its station records in order. */
    static final class Group {
        final int id;
        final List<Element> stations;

        Group(int id, List<Element> stations) {
            this.id = id;
            this.stations = stations;
        }
    }

    final Path dir;
    final List<Group> groups = new ArrayList<>();
    final Map<String, Element> networks = new LinkedHashMap<>();
    final Map<String, Element> programs = new LinkedHashMap<>();
    final List<Element> slots;
    final List<Element> segments;
    final List<Element> users;
    /** Station members' logins for authenticated content (users.xml). */
    final List<Element> members;
    /** On-demand episode series (episodes.xml). */
    final List<Element> series;
    final Map<String, Element> feeds = new LinkedHashMap<>();

    private RbmData(Path dir) throws IOException {
        this.dir = dir;
        for (Element g : children(parse(dir.resolve("stations.xml")).getDocumentElement(), "station-group")) {
            groups.add(new Group(Integer.parseInt(g.getAttribute("id")), children(g, "station")));
        }
        Element p = parse(dir.resolve("programs.xml")).getDocumentElement();
        for (Element n : children(p, "network")) networks.put(n.getAttribute("id"), n);
        for (Element n : children(p, "program")) programs.put(n.getAttribute("id"), n);
        slots = children(p, "slot");
        segments = children(parse(dir.resolve("segments.xml")).getDocumentElement(), "segment");
        users = children(parse(dir.resolve("users.xml")).getDocumentElement(), "user");
        members = children(parse(dir.resolve("users.xml")).getDocumentElement(), "member");
        series = children(parse(dir.resolve("episodes.xml")).getDocumentElement(), "series");
        for (Element f : children(parse(dir.resolve("feeds.xml")).getDocumentElement(), "feed")) {
            feeds.put(f.getAttribute("name"), f);
        }
    }

    static RbmData load(Path dir) throws IOException {
        return new RbmData(dir);
    }

    /** The group that has a station with this id, or null. */
    Group groupOf(int stationId) {
        for (Group g : groups) {
            for (Element s : g.stations) {
                if (intAttr(s, "id", -1) == stationId) return g;
            }
        }
        return null;
    }

    Element station(int stationId) {
        Group g = groupOf(stationId);
        if (g == null) return null;
        for (Element s : g.stations) {
            if (intAttr(s, "id", -1) == stationId) return s;
        }
        return null;
    }

    static int intAttr(Element e, String name, int fallback) {
        String v = e.getAttribute(name).trim();
        return v.isEmpty() ? fallback : Integer.parseInt(v);
    }

    /** The direct child elements of {@code parent}, all of them when {@code name} is null. */
    static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                out.add((Element) n);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** Text of the first element named {@code name} anywhere below {@code doc}, trimmed, or null. */
    static String text(Document doc, String name) {
        NodeList list = doc.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    static Document parse(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return parse(in);
        } catch (IOException e) {
            throw new IOException("Can't read " + file + ": " + e.getMessage(), e);
        }
    }

    /** Parses XML without DTDs or external entities. */
    static Document parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            // Fully built at parse time, so requests on several threads may read the same data.
            f.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler() {
                @Override
                public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException {
                    throw e;
                }
            });
            return b.parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Not well-formed XML: " + e.getMessage(), e);
        }
    }
}
