/*
 * Turns XML read through a pull parser into Segment objects. readSearchResults steps to the first
 * child of the root and gives each segment element to readSegment. readSegment fills a new Segment
 * field by field from its child elements. Nested program elements go to ProgramParser.readProgram,
 * and unknown children are skipped so the parser stays in step. Both methods advance the parser
 * they are given, so the caller's parser position changes with every call.
 */
package com.calravel.rbm.impl;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import com.google.common.collect.Lists;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Segment;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull-parser readers of segments, with the element names of {@link Segment}'s XML.
 */
public class SegmentParser {

    /** Reads the segments of a search answer: a root element holding segment elements. */
    public static List<Segment> readSearchResults(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The first nextTag moves to the root's start tag and the second to its first child, where
        // the iteration over segment elements begins.
        parser.nextTag();
        parser.nextTag();
        return Lists.newArrayList(XmlPullParsers.iterable(parser, "segment", SegmentParser::readSegment));
    }

    public static Segment readSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws XmlPullParserException unless the parser is on a segment start tag.
        parser.require(START_TAG, null, "segment");
        final Segment segment = new Segment();
        // Text and other events between children are passed over. The loop ends at the first
        // END_TAG it meets, which is the segment's own only while each case leaves the parser on
        // its child's end tag.
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    // As with StationOrderConverter, an empty or non-numeric id gives null instead
                    // of an exception.
                    segment.setId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "title":
                    segment.setTitle(parser.nextText());
                    break;
                case "air-date":
                    segment.setAirDate(AirDateConverter.parse(parser.nextText()));
                    break;
                case "audio-url":
                    segment.setAudioUrl(parser.nextText());
                    break;
                case "url":
                    segment.setUrl(parser.nextText());
                    break;
                case "image-url":
                    segment.setImageUrl(parser.nextText());
                    break;
                case "description":
                    segment.setSegmentDescription(parser.nextText());
                    break;
                case "short-description":
                    segment.setShortDescription(parser.nextText());
                    break;
                case "expired":
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, blanks included, gives false.
                    segment.setExpired(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "fingerprinting":
                    segment.setFingerprinting(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "hidePlayer":
                    segment.setHidePlayer(Boolean.parseBoolean(parser.nextText()));
                    break;
                case "length":
                    // length and position are unboxed through intValue, whereas original-length is
                    // stored as the possibly null Integer.
                    segment.setLength(LangUtils.intValue(LangUtils.parseIntegerQuietly(parser.nextText())));
                    break;
                case "original-length":
                    segment.setOriginalLength(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "position":
                    segment.setPosition(LangUtils.intValue(LangUtils.parseIntegerQuietly(parser.nextText())));
                    break;
                case "vimeoId":
                    // The vimeoId element fills the video URL: VimeoIdToUrlConverter.parse turns a
                    // blank id into null and any other id into a player URL.
                    segment.setVideoUrl(VimeoIdToUrlConverter.parse(parser.nextText()));
                    break;
                case "program":
                    // ProgramParser is handed the parser while it sits on the nested program start
                    // tag.
                    segment.setProgram(ProgramParser.readProgram(parser));
                    break;
                default:
                    // Unknown children are skipped together with their content, so their inner
                    // tags are not taken for segment fields.
                    XmlPullParsers.skip(parser);
            }
        }
        return segment;
    }
}
