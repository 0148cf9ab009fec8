/*
 * Implements the bookmark calls over the RBM HTTP API. Each public method builds its XML body by
 * string concatenation and sends it through request and call; any answer is read with a pull
 * parser. request checks the credentials before anything is sent and adds basic authentication.
 * call turns every unsuccessful answer into a BookmarkDAOException, attaching the server's error
 * list when it can be read. readBookmark is shared by create, which reads a single bookmark as the
 * root, and by retrieveBookmarks, which walks bookmark elements through XmlPullParsers.iterable.
 */
package com.calravel.rbm.impl;

import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.util.Xml;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.serialization.SerDes;
import com.calravel.rbm.BookmarkDAOException;
import com.calravel.rbm.BookmarksDAO;
import com.calravel.rbm.CredentialsProvider;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.RbmRequestErrorException;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.data.Errors;

import java.io.IOException;
import java.io.StringReader;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The bookmarks of the RBM user whose login the credentials provider gives, read with the pull
 * parser. Every call blocks.
 */
public class AndroidPullBookmarksDAO implements BookmarksDAO {
    private final CredentialsProvider credentialsProvider;

    public AndroidPullBookmarksDAO(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public Bookmark createBookmarkByTime(int rating, int stationId, Date date) throws BookmarkDAOException {
        // A null date stands for now, taken from the device clock.
        final Date time = date == null ? new Date() : date;
        // Instant.toString gives an ISO-8601 UTC instant ending in Z, the same form parseInstant
        // reads back.
        return create("<bookmark><rating>" + rating + "</rating><station-id>" + stationId + "</station-id>"
                + "<time>" + time.toInstant() + "</time></bookmark>");
    }

    @Override
    public Bookmark createBookmarkByProgramAndSegment(int rating, int programId, int segmentId) throws BookmarkDAOException {
        return create("<bookmark><rating>" + rating + "</rating><program-id>" + programId + "</program-id>"
                + "<segment-id>" + segmentId + "</segment-id></bookmark>");
    }

    @Override
    public Bookmark createBookmarkByStationIdAndGuid(int stationId, String guid) throws BookmarkDAOException {
        // The guid is the only free text here, so it is the only value escaped; the int parts
        // cannot contain markup.
        return create("<bookmark><station-id>" + stationId + "</station-id>"
                + "<guid>" + escape(guid) + "</guid></bookmark>");
    }

    @Override
    public List<Bookmark> retrieveBookmarks(int limit, int offset) throws BookmarkDAOException {
        final String body = call(request("/v2/bookmarks.xml?limit=" + limit + "&offset=" + offset).build());
        try {
            final XmlPullParser parser = parser(body);
            // The root must be a bookmarks element; otherwise require throws, and the call fails
            // as unreadable.
            parser.require(START_TAG, null, "bookmarks");
            final List<Bookmark> result = new ArrayList<>();
            // For an empty bookmarks element, nextTag returns its end tag, and the empty list is
            // returned. On a start tag, iterable reads each bookmark child and skips any other
            // element.
            if (parser.nextTag() == START_TAG) {
                for (Bookmark b : XmlPullParsers.iterable(parser, "bookmark", AndroidPullBookmarksDAO::readBookmark)) {
                    result.add(b);
                }
            }
            return result;
        } catch (XmlPullParserException | IOException e) {
            throw new BookmarkDAOException("Can't read the bookmarks", e);
        }
    }

    @Override
    public void deleteBookmark(int bookmarkId) throws BookmarkDAOException {
        // The answer body is discarded; only a failure, raised by call, matters here.
        call(request("/v2/bookmarks/" + bookmarkId + ".xml").delete().build());
    }

    @Override
    public void share(int bookmarkId, List<String> emails, String subject, String message) throws BookmarkDAOException {
        // A null or empty list still sends an empty emails element.
        final StringBuilder xml = new StringBuilder("<share><emails>");
        if (emails != null) {
            for (String email : emails) {
                xml.append("<email>").append(escape(email)).append("</email>");
            }
        }
        xml.append("</emails><subject>").append(escape(subject))
                .append("</subject><message>").append(escape(message))
                .append("</message></share>");
        call(request("/v2/bookmarks/" + bookmarkId + "/share.xml").post(xmlBody(xml.toString())).build());
    }

    private Bookmark create(String xml) throws BookmarkDAOException {
        // The server answers with the created bookmark as the root element, which parser positions
        // on for readBookmark.
        final String body = call(request("/v2/bookmarks.xml").post(xmlBody(xml)).build());
        try {
            return readBookmark(parser(body));
        } catch (XmlPullParserException | IOException e) {
            throw new BookmarkDAOException("Can't read the bookmark", e);
        }
    }

    private Request.Builder request(String path) throws BookmarkDAOException {
        // This is checked before the builder is made, so without valid credentials no request goes
        // out.
        if (!credentialsProvider.isValidCredentials()) {
            throw new BookmarkDAOException("Not logged in");
        }
        // Login and password are read from the provider on each request, so a changed login
        // applies to the next call.
        return Httpx.newOkRequest()
                .url(RbmApi.config.baseUrl + path)
                .header("Authorization", okhttp3.Credentials.basic(credentialsProvider.getLogin(), credentialsProvider.getPassword()));
    }

    private static okhttp3.RequestBody xmlBody(String xml) {
        return okhttp3.RequestBody.create(xml, Httpx.MEDIA_TYPE_XML);
    }

    /** The body of a successful answer; an error answer becomes the exception. */
    private static String call(Request request) throws BookmarkDAOException {
        // try-with-resources closes the response on every path, including the exceptions thrown
        // inside.
        try (Response response = Httpx.executeRequest(Httpx.getClient(), request)) {
            // A missing body counts as empty; readErrors then yields null, and the message falls
            // back to the HTTP code.
            final String body = response.body() == null ? "" : response.body().string();
            if (response.isSuccessful()) {
                return body;
            }
            // A 401 is reported on its own, without parsing the body.
            if (response.code() == 401) {
                throw new BookmarkDAOException("Login refused");
            }
            final RbmRequestErrorException error = readErrors(body);
            // Parsed errors supply both the message and the cause; for example, server errors a
            // and b give the message "a; b".
            throw new BookmarkDAOException(error != null ? error.getMessage() : "HTTP " + response.code(), error);
        } catch (IOException e) {
            // This catches network failures and failures reading the body. The
            // BookmarkDAOExceptions thrown above are not IOExceptions, so they pass through
            // unchanged.
            throw new BookmarkDAOException("Bookmark request failed", e);
        }
    }

    private static RbmRequestErrorException readErrors(String body) {
        try {
            // Any body that does not deserialize as an errors element yields null instead of a
            // second exception.
            return new RbmRequestErrorException(SerDes.XML.get().deserialize(body, Errors.class));
        } catch (Exception e) {
            return null;
        }
    }

    private static XmlPullParser parser(String body) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        // Moves to the root's start tag, which is where readBookmark and the require in
        // retrieveBookmarks expect the parser.
        parser.nextTag();
        return parser;
    }

    static Bookmark readBookmark(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must start on a bookmark start tag. It returns with the parser on the matching end tag,
        // which iterable relies on before it calls nextTag.
        parser.require(START_TAG, null, "bookmark");
        final Bookmark bookmark = new Bookmark();
        // next is used rather than nextTag, so text between children is passed over by the
        // continue. nextText and skip leave the parser on each child's end tag, so the loop ends
        // only at the bookmark's own end tag.
        while (parser.next() != END_TAG) {
            if (parser.getEventType() != START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "id":
                    bookmark.setId(intOrZero(parser.nextText()));
                    break;
                case "rating":
                    bookmark.setRating(intOrZero(parser.nextText()));
                    break;
                case "station-id":
                    bookmark.setStationId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "program-id":
                    bookmark.setProgramId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "segment-id":
                    bookmark.setSegmentId(LangUtils.parseIntegerQuietly(parser.nextText()));
                    break;
                case "guid":
                    bookmark.setGuid(parser.nextText());
                    break;
                case "time":
                    bookmark.setTime(parseInstant(parser.nextText()));
                    break;
                case "created-at":
                    bookmark.setCreatedAt(parseInstant(parser.nextText()));
                    break;
                default:
                    // Unknown children are skipped together with their subtrees, so extra server
                    // fields do not stop the read.
                    XmlPullParsers.skip(parser);
            }
        }
        return bookmark;
    }

    /**
     * Empty or unreadable id and rating become 0, since those Bookmark fields are plain ints.
     */
    private static int intOrZero(String text) {
        final Integer value = LangUtils.parseIntegerQuietly(text);
        return value == null ? 0 : value;
    }

    /** The text as XML element content; null as empty. */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first, so the entities added afterwards are not escaped a
        // second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Date parseInstant(String text) {
        try {
            // Surrounding whitespace is trimmed. An unreadable value gives null instead of failing
            // the whole bookmark.
            return Date.from(Instant.parse(text.trim()));
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
