/*
 * Builds plain-text share intents, fills share-text and URL templates that use %% placeholders,
 * and loads the list of share options from resources. The package-visible substituteVariables
 * derives a track name and an artist from a SongInfo, then hands off to a private overload. That
 * overload replaces only the placeholders whose values are non-null, then trims and collapses
 * whitespace. processUrlTemplate fills the share URL and the current UTC time the same way.
 * loadItems reads nested string arrays through getShareArray and drops bookmark entries unless
 * there is a segment that is not a news feed.
 */
package com.calravel.pma.feature.share.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.calravel.R;
import com.calravel.common.ktx.java.time.format.DateTimeFormatters;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.rbm.data.Segment;

import java.time.Instant;

import java.util.ArrayList;

public class ShareUtils {

    public static Intent createShareIntent(String title, String text, String url) {
        // skipNulls drops a null text or url rather than joining the word "null". For example,
        // text "Hi" with url null gives "Hi", and both set gives "Hi\n" followed by the url.
        String resultText = Joiner.on("\n").skipNulls().join(text, url);
        return new Intent()
                .setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, resultText)
                .setType("text/plain");
    }


    /**
     * Checks artist, then ensembles, then conductor, then composer, and returns the first that
     * LangUtils.isNotEmpty accepts. Returning "" rather than null means %%Artist is still
     * replaced, with nothing.
     */
    static String getArtistName(SongInfo songInfo) {
        if (LangUtils.isNotEmpty(songInfo.getArtistName())) {
            return songInfo.getArtistName();
        }
        if (LangUtils.isNotEmpty(songInfo.getEnsembles())) {
            return songInfo.getEnsembles();
        }
        if (LangUtils.isNotEmpty(songInfo.getConductor())) {
            return songInfo.getConductor();
        }
        if (LangUtils.isNotEmpty(songInfo.getComposerName())) {
            return songInfo.getComposerName();
        }
        return "";
    }

    static String substituteVariables(final String shareText,
                                      final String program,
                                      final String item,
                                      final String account,
                                      final String stationUrl,
                                      final SongInfo songInfo) {
        // A null songInfo passes null for both the track and the artist, so %%Song and %%Artist
        // are left in the text unchanged.
        return substituteVariables(
                shareText,
                program,
                item,
                account,
                stationUrl,
                songInfo == null ? null : songInfo.getTrackName(),
                songInfo == null ? null : getArtistName(songInfo));
    }

    private static String substituteVariables(final String shareText,
                                              final String program,
                                              final String item,
                                              final String account,
                                              final String stationUrl,
                                              final String trackName,
                                              final String artistName) {

        // Each placeholder is replaced only when its value is non-null. Replacements run in
        // sequence, so a substituted value that itself contains a later placeholder such as
        // "%%Show" is replaced too.
        String resultText = shareText;
        if (trackName != null) {
            resultText = resultText.replace("%%Song", trackName);
        }

        if (artistName != null) {
            resultText = resultText.replace("%%Artist", artistName);
        }

        if (program != null) {
            // %%Show and %%Program are aliases for the same value, as are %%Episode and %%Segment
            // below.
            resultText = resultText.replace("%%Show", program).replace("%%Program", program);
        }

        if (item != null) {
            resultText = resultText.replace("%%Episode", item).replace("%%Segment", item);
        }

        if (account != null) {
            resultText = resultText.replace("%%Account", account);
        }

        if (stationUrl != null) {
            resultText = resultText.replace("%%StationURL", stationUrl);
        }

        // This tidies gaps left by empty values and turns line breaks into single spaces. For
        // example, "%%Song  by %%Artist " with track "Blue" and artist "" becomes "Blue  by  ",
        // and then "Blue by".
        resultText = CharMatcher.whitespace().trimAndCollapseFrom(resultText, ' ');

        return resultText;
    }

    static String processUrlTemplate(final String urlTemplate,
                                     final String url) {
        String resultText = urlTemplate;
        // A null url becomes empty, so the placeholder vanishes instead of becoming the text
        // "null".
        resultText = resultText.replace("%%ShareURL", Strings.nullToEmpty(url));
        resultText = resultText.replace("%%CurrentDatetimeISOBasic", getCurrentDateTimeIsoBasic());
        resultText = CharMatcher.whitespace().trimAndCollapseFrom(resultText, ' ');
        return resultText;
    }

    private static String getCurrentDateTimeIsoBasic() {
        // The timestamp is taken on every call, even when the template has no
        // %%CurrentDatetimeISOBasic.
        return DateTimeFormatters.BASIC_ISO_DATE_TIME_UTC.format(Instant.now());
    }

    /**
     * Each entry of the typed array must reference a string-array resource. Entries that resolve
     * to resource id 0 leave a null slot in the result.
     */
    private static String[][] getShareArray(Context context, int id) {
        final TypedArray a = context.getResources().obtainTypedArray(id);
        final int arrayLength = a.length();
        final String[][] result = new String[arrayLength][];

        for (int i = 0; i < arrayLength; i++) {
            final int resourceId = a.getResourceId(i, 0);
            if (resourceId != 0) {
                result[i] = context.getResources().getStringArray(resourceId);
            }
        }

        // The TypedArray must not be used after recycle, so every id is read before this call.
        a.recycle();
        return result;
    }

    public static ArrayList<ShareDialogHelper.ShareItem> loadItems(Context context, Segment segment) {
        String[][] array = getShareArray(context, R.array.shareArray);

        final ArrayList<ShareDialogHelper.ShareItem> items = new ArrayList<>();
        // Each inner array is read as type then label, so it needs at least two items and must not
        // be a null slot.
        for (String[] aShare : array) {
            ShareDialogHelper.ShareType type = ShareDialogHelper.ShareType.parse(aShare[0]);
            String label = aShare[1];
            if (ShareDialogHelper.ShareType.BOOKMARK_TYPE == type) {
                // A bookmark is offered only when a segment exists and is not a news feed. Every
                // other type is always added.
                if (segment != null && !segment.isNewsFeed()) {
                    items.add(new ShareDialogHelper.ShareItem(ShareDialogHelper.ShareType.BOOKMARK_TYPE, label));
                }
            } else {
                items.add(new ShareDialogHelper.ShareItem(type, label));
            }
        }

        return items;
    }
}
