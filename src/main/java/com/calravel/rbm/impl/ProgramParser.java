/*
 * Reads a program element and its nested network from an XmlPullParser into Program and Network
 * objects. Each reader requires the parser to sit on its opening tag, then loops over child start
 * tags until the matching end tag. Every branch consumes its whole child element, through
 * nextText, a nested reader, the segment iterable or XmlPullParsers.skip, so the next END_TAG the
 * loop sees at its own level closes the element it started on. Unknown children are skipped, so
 * extra elements in the feed are tolerated.
 */
package com.calravel.rbm.impl;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import com.google.common.collect.Iterables;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Network;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgramParser {
    public static Program readProgram(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "program");
        final Program program = new Program();
        // Text, whitespace and other non-start events between children are passed over by the
        // check below.
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "title":
                    program.setTitle(parser.nextText());
                    break;
                case "url":
                    program.setUrl(parser.nextText());
                    break;
                case "program-logo-header":
                    program.setProgramLogo(parser.nextText());
                    break;
                case "segments":
                    // Moves from the segments start tag to its first child tag before iterating
                    // the segment elements.
                    parser.nextTag();
                    final List<Segment> segments = new ArrayList<>();
                    Iterables.addAll(segments, XmlPullParsers.iterable(parser, "segment", SegmentParser::readSegment));
                    program.setSegments(segments);
                    break;
                case "network":
                    program.setNetwork(readNetwork(parser));
                    break;
                case "id":
                    // When parsing yields null the existing id is left as it was, whereas
                    // display-order and popularity-score below pass the result on as-is.
                    final Integer id = LangUtils.parseIntegerQuietly(parser.nextText());
                    if (id != null) {
                        program.setId(id);
                    }
                    break;
                case "segment-grouping-style":
                    program.setGroupingStyle(ProgramGroupingStyleConverter.parse(parser.nextText()));
                    break;
                case "auto-segue":
                    // parseBoolean gives true only for "true" in any letter case; any other text,
                    // including empty, gives false.
                    program.setAutoSegue(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "display-order":
                    program.setDisplayOrder(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "popularity-score":
                    program.setPopularityScore(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "mm-show-id":
                    program.setShowId(parser.nextText());
                    break;
                default:
                    XmlPullParsers.skip(parser);
            }
        }
        return program;
    }

    /**
     * Same loop shape as readProgram, entered with the parser on the network start tag and left on
     * its end tag.
     */
    static Network readNetwork(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, "network");
        final Network network = new Network();
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    network.setId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "name":
                    network.setName(parser.nextText());
                    break;
                case "url":
                    network.setUrl(parser.nextText());
                    break;
                case "logo-url":
                    network.setLogoUrl(parser.nextText());
                    break;
                default:
                    XmlPullParsers.skip(parser);
            }
        }
        return network;
    }
}
