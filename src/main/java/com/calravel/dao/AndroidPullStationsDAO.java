package com.calravel.dao;

import static org.xmlpull.v1.XmlPullParser.START_TAG;

import android.net.Uri;
import android.util.Xml;

import com.calravel.commons.connection.http.Httpx;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.util.XmlPullParsers;
import com.calravel.rbm.data.Codec;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.impl.ProgramParser;
import com.calravel.rbm.impl.SimpleXmlHttpClient;
import com.calravel.rbm.impl.StationInfoList;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stations and on-demand programs read from the RBM server with the pull parser. Every call
 * blocks and throws on a network or parser error.
 */
public class AndroidPullStationsDAO {

    /** Every station the server knows, of every group. */
    public static List<Station> getAllStations() throws IOException, SimpleXmlHttpClient.XmlParserException {
        // Unlike the other reads, this goes through SimpleXmlHttpClient, so a bad document throws
        // its XmlParserException rather than XmlPullParserException.
        return SimpleXmlHttpClient.doRequest(StationInfoList.class, RbmApi.config.baseUrl + "/v2/stations.xml").getList();
    }

    /** The on-demand programs of the app's station group, of the given media types. */
    public List<Program> getOnDemandPrograms(Codec[] mediaTypes) throws IOException, XmlPullParserException {
        // The station id comes from the app's configured brand station, not from the caller.
        final String url = Uri.parse(RbmApi.config.baseUrl + "/v2/programs.xml").buildUpon()
                .appendQueryParameter("station_id", String.valueOf(RbmApi.config.brandStationIdSupplier.getAsInt()))
                .appendQueryParameter("accepts_media_types", Joiner.on(',').join(mediaTypes))
                .build().toString();
        return readPrograms(url);
    }

    /** The programs a station aired between the two dates, of the given media types. */
    public List<Program> getIndividualOnDemandPrograms(int stationId, Date startDate, Date endDate,
            Codec[] mediaTypes, boolean enableLogo) throws IOException, XmlPullParserException {
        final String url = stationProgramsUrl(stationId)
                .appendQueryParameter("start_date", formatDate(startDate))
                .appendQueryParameter("end_date", formatDate(endDate))
                .appendQueryParameter("accepts_media_types", Joiner.on(',').join(mediaTypes))
                .appendQueryParameter("logo", String.valueOf(enableLogo))
                .build().toString();
        return readPrograms(url);
    }

    /** Every program a station offers on demand. */
    public List<Program> getStationPrograms(int stationId) throws IOException, XmlPullParserException {
        return readPrograms(stationProgramsUrl(stationId).build().toString());
    }

    /** A program with its segments that aired between the two dates (all of them without dates). */
    public Program getOnDemandProgramSegments(int programId, Date startDate, Date endDate)
            throws IOException, XmlPullParserException {
        final Uri.Builder builder = Uri.parse(RbmApi.config.baseUrl + "/v2/programs/" + programId + ".xml").buildUpon();
        // Both dates are sent only when startDate is given, and endDate is then formatted too, so
        // it must be set with it.
        if (startDate != null) builder.appendQueryParameter("start_date", formatDate(startDate))
                .appendQueryParameter("end_date", formatDate(endDate));
        final String url = builder.build().toString();
        // try-with-resources closes the response reader on every path, including parser errors.
        try (Reader reader = Httpx.get(url).charStream()) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // Skips the XML declaration and whitespace to the root element, where readProgram
            // expects to start.
            parser.nextTag();
            return ProgramParser.readProgram(parser);
        }
    }

    private static Uri.Builder stationProgramsUrl(int stationId) {
        return Uri.parse(RbmApi.config.baseUrl + "/v2/stations/" + stationId + "/programs.xml").buildUpon();
    }

    private static List<Program> readPrograms(String url) throws IOException, XmlPullParserException {
        try (Reader reader = Httpx.get(url).charStream()) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            parser.nextTag();
            // Throws XmlPullParserException if the root element is not "programs".
            parser.require(START_TAG, null, "programs");
            // An empty list ends on the end tag of "programs" at once.
            if (parser.nextTag() != START_TAG) {
                return Lists.newArrayList();
            }
            // The parser now sits on the first "program" start tag. Copying into a list reads
            // every program before the reader is closed.
            return Lists.newArrayList(XmlPullParsers.iterable(parser, "program", ProgramParser::readProgram));
        }
    }

    private static String formatDate(Date date) {
        // A new formatter per call because SimpleDateFormat is not thread-safe. The date is
        // formatted as eight digits, year then month then day, in the device's default time zone;
        // Locale.ROOT keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(date);
    }
}
