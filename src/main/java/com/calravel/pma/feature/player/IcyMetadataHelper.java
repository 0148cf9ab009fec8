/*
 * Parses ICY stream titles into song entries for a station's playlist. handleIcyMetadata splits a
 * StreamTitle value into artist and track, and passes the result to PlaylistDatasource when either
 * part is non-empty. The static searchSongInfo builds a helper for one station and handles a
 * single pair with it.
 */
package com.calravel.pma.feature.player;

import android.text.Html;
import android.util.Pair;

import com.google.common.base.Strings;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource;
import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IcyMetadataHelper {
    private static final String TAG = "IcyMetadataHelper";
    private static final String ICY_TAG_STREAM_TITLE = "StreamTitle";
    private final int mStationId;

    public static void searchSongInfo(String key, String value, int stationId) {
        IcyMetadataHelper helper = new IcyMetadataHelper(stationId);
        helper.handleIcyMetadata(key, value);
    }

    public IcyMetadataHelper(int stationId) {
        mStationId = stationId;
    }

    public void handleIcyMetadata(String key, String value) {
        SongInfo songInfo = new SongInfo();
        // Only the StreamTitle key, in any letter case, fills the song fields; for any other key
        // nothing is set here.
        if (ICY_TAG_STREAM_TITLE.equalsIgnoreCase(key)) {
            Pair<String, String> pair = parse(Strings.nullToEmpty(value).trim());
            // The program name keeps the raw value, untrimmed and not HTML-decoded.
            songInfo.setProgramName(value);
            songInfo.setArtistName(pair.first);
            songInfo.setTrackName(pair.second);
        }

        // A title such as "Live Show" with no " - " still passes, because it becomes the track
        // name with an empty artist.
        if (LangUtils.isNotEmpty(songInfo.getArtistName()) || LangUtils.isNotEmpty(songInfo.getTrackName())) {
            PlaylistDatasource.addSong(mStationId, songInfo);
        }
    }

    private static Pair<String, String> parse(String value) {

        LogUtils.v(TAG, "parse() called with: value = [" + value + "]");
        // The lazy first group splits at the first " - ": "A - B - C" gives artist "A" and track
        // "B - C".
        final Pattern artistPattern = Pattern.compile("(.*?) - (.*)");
        final Matcher matcher = artistPattern.matcher(value);

        final Pair<String, String> result;
        if (matcher.find()) {
            String artist = matcher.group(1);
            String songName = matcher.group(2);
            // Both halves are trimmed and decoded, so "Artist  -  Song" gives "Artist" and "Song"
            // despite the extra spaces.
            result = Pair.create(encode(artist), encode(songName));
        } else {
            // With no " - ", the whole text is the track, is not trimmed or HTML-decoded, and the
            // artist stays empty.
            result = Pair.create("", value);
        }

        LogUtils.v(TAG, "parse() returned: " + result);

        return result;
    }

    @SuppressWarnings("deprecation")
    private static String encode(String s) {

        LogUtils.v(TAG, "encode() called with: s = [" + s + "]");

        // Unescapes HTML entities after trimming, so "AC&amp;DC" becomes "AC&DC".
        return Html.fromHtml(Strings.nullToEmpty(s).trim()).toString();
    }
}
