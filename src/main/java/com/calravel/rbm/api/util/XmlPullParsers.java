package com.calravel.rbm.api.util;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlPullParsers {

    /** Reads one element, from its start tag through its end tag. */
    public interface Reader<T> {
        /**
         * Must leave the parser on the element's end tag, because iterable then moves on with
         * nextTag.
         */
        T read(XmlPullParser parser) throws XmlPullParserException, IOException;
    }

    /**
     * Reads the sibling elements named {@code name}, starting on the parser's current tag, and
     * skips the others. Stops on the enclosing element's end tag, where it leaves the parser.
     */
    public static <T> Iterable<T> iterable(XmlPullParser parser, String name, Reader<T> reader)
            throws XmlPullParserException, IOException {
        final List<T> result = new ArrayList<>();
        // Starting on an end tag (an empty parent) gives an empty list.
        while (parser.getEventType() == START_TAG) {
            if (name.equals(parser.getName())) {
                result.add(reader.read(parser));
            } else {
                skip(parser);
            }
            // Moves to the next sibling's start tag or to the parent's end tag. Non-whitespace
            // text between siblings makes nextTag throw.
            parser.nextTag();
        }
        return result;
    }

    /** Skips the element the parser is on, with all of its children, up to its end tag. */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(START_TAG, null, null);
        // For example, in <a><b/></a>: a is depth 1, b raises it to 2, b's end brings it back to
        // 1, and a's end brings it to 0, where skipping stops.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case END_TAG:
                    depth--;
                    break;
                case START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of document");
            }
        }
    }
}
