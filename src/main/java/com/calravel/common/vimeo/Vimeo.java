/*
 * Resolves a Vimeo video id to a playable stream URL and to a thumbnail URL by fetching JSON over
 * HTTP. fetchVideoUrl reads the player config, picks a target Resolution from connection speed and
 * screen size, then searches the "h264" map and, failing that, the "progressive" list.
 * asyncFetchVideoUrl runs that lookup on the io scheduler and hands the result, or null, to a
 * listener on the main thread. fetchThumbnailUrl reads the metadata array and takes the largest
 * thumbnail field present. Both fetches go through readString, which buffers the whole response as
 * UTF-8 and closes the stream.
 */
package com.calravel.common.vimeo;

import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Ordering;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calravel.common.ktx.android.net.Connectivity;
import com.calravel.common.ktx.org.json.JSONObjectExtKt;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.collect.CollectionUtils;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.rx.RxKt;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This is Vimeo video loader tool
// It's based on open vimeo API, so try to use it with precaution
public class Vimeo {

    /**
     * The host comes from the "vimeo.playerUrl" system property when set; MessageFormat replaces
     * {0} with the video id.
     */
    private static final String PLAYER_CONFIG_URL_TEMPLATE = System.getProperty("vimeo.playerUrl", "https://player.vimeo.com") + "/video/{0}/config";
    private static final String VIDEO_META_DATA_URL_TEMPLATE = "http://vimeo.com/api/v2/video/{0}.json";

    public static final String VIMEO_PLAYER_PATH = "https://player.vimeo.com/video/";
    private static final String TAG = "Vimeo";

    public static String fetchVideoUrl(String videoId) throws IOException, JSONException {
        String url = MessageFormat.format(PLAYER_CONFIG_URL_TEMPLATE, videoId);
        String s = readString(url);
        // Without a fast connection the target is mobile (360) whatever the screen size.
        Resolution resolution = Connectivity.isConnectedFast(Ctx.get())
                ? Resolution.byScreenConfiguration()
                : Resolution.mobile;
        // A missing "request" or "files" object throws JSONException to the caller.
        JSONObject files = new JSONObject(s).getJSONObject("request").getJSONObject("files");
        String result = null;
        if (files.has("h264")) {
            result = lookForH264(resolution, files.getJSONObject("h264"));
        }
        // The progressive list is consulted only when h264 is absent or gave no match; if both
        // keys are absent the result is null.
        if (result == null && files.has("progressive")) {
            result = lookForProgressive(resolution, files.getJSONArray("progressive"));
        }
        return result;
    }

    /**
     * Tries the target and then each smaller resolution; if none exists, scans from hd downward,
     * stopping before the target. With target sd and only hd present, sd and mobile miss and then
     * hd matches. A matched entry without "url" throws JSONException.
     */
    private static String lookForH264(@NonNull Vimeo.Resolution resolution, JSONObject h264) throws JSONException {
        JSONObject r = null;
        Vimeo.Resolution res = resolution;
        while (r == null && res != null) {
            String key = res.name();
            r = h264.optJSONObject(key);
            res = res.smaller;
        }

        if (r == null) {
            Vimeo.Resolution fallback = Vimeo.Resolution.hd;
            while (r == null && fallback != resolution) {
                r = h264.optJSONObject(fallback.name());
                fallback = fallback.smaller;
            }
        }
        return r != null
                ? r.getString("url")
                : null;
    }

    private static String lookForProgressive(Vimeo.Resolution resolution, JSONArray progressive) throws JSONException {
        // Keyed by height, so a repeated height keeps the last url.
        Map<Integer, String> m = new HashMap<>();
        int n = progressive.length();
        for (int i = 0; i < n; i++) {
            JSONObject j = progressive.getJSONObject(i);
            int h = j.getInt("height");
            m.put(h, j.getString("url"));
        }
        // Distance is the absolute height difference from the target. For target sd (480) against
        // heights 360 and 720 the distances are 120 and 240; the url of the first entry
        // findClosest returns is used.
        return CollectionUtils.findClosest(resolution, m.entrySet(), (a, b) -> Math.abs(a.height - b.getKey()), Ordering.natural()).get(0).getValue();
    }

    public static String fetchThumbnailUrl(String videoId) throws IOException, JSONException {
        String s = readString(MessageFormat.format(VIDEO_META_DATA_URL_TEMPLATE, videoId));

        JSONArray rootArray = new JSONArray(s);

        // Only the first element is read; an empty array throws JSONException.
        JSONObject metadata = rootArray.getJSONObject(0);

        String result = null;

        Vimeo.MetaDataThumbnailField field = Vimeo.MetaDataThumbnailField.thumbnail_large;

        // Walks thumbnail_large, then medium, then small, stopping at the first present field;
        // null if none is present.
        while (field != null && result == null) {
            result = JSONObjectExtKt.optStringOrNull(metadata, field.name());
            field = field.getSmaller();
        }

        return result;
    }

    /**
     * Any error, including IOException and JSONException, reaches the listener as null, so a
     * failure looks the same as no match. Disposing the returned Disposable stops delivery.
     */
    public static Disposable asyncFetchVideoUrl(@NonNull String videoId, @NonNull OnResultListener listener) {
        return RxKt.singleFromCallable(() -> fetchVideoUrl(videoId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onResult, e -> listener.onResult(null));
    }

    public static String parseVideoId(String s) {
        return VimeoExtKt.parseVideoId(s);
    }

    public static String makeVimeoPlayerUrl(@NonNull String id) {
        return VimeoUtils.makeVimeoPlayerUrl(id);
    }

    public static boolean isVimeoPlayerUrl(@Nullable String url) {
        // Plain prefix test; null or empty input gives false.
        return LangUtils.isNotEmpty(url) && url.startsWith(VIMEO_PLAYER_PATH);
    }

    private static String readString(String url) throws IOException {
        return readString(FirebasePerfUrlConnection.openStream(new URL(url)));
    }

    private static String readString(InputStream in) throws IOException {
        try {
            return new String(ByteStreams.toByteArray(in), "UTF-8");
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    /**
     * Each constant links to the next smaller one, ending at mobile with null; height is the
     * target used by lookForProgressive.
     */
    private enum Resolution {
        mobile(null, 360),
        sd(mobile, 480),
        hd(sd, 720);

        static Resolution byScreenConfiguration() {
            switch (Ctx.screenSize()) {
                // default shares the normal branch, so any unlisted screen size maps to sd.
                default:
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    return sd;
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    return mobile;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    return hd;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    return hd;
            }
        }

        final Resolution smaller;

        private final int height;

        Resolution(Resolution smaller, int height) {
            this.smaller = smaller;
            this.height = height;
        }

    }

    /**
     * Constant names are used verbatim as JSON keys, and getSmaller sets the order
     * fetchThumbnailUrl tries them in.
     */
    enum MetaDataThumbnailField {
        thumbnail_small,
        thumbnail_medium,
        thumbnail_large;

        MetaDataThumbnailField getLarger() {
            switch (this) {
                case thumbnail_small:
                    return thumbnail_medium;
                case thumbnail_medium:
                    return thumbnail_large;
                case thumbnail_large:
                    return null;
            }
            throw new RuntimeException("Enum missed");
        }

        MetaDataThumbnailField getSmaller() {
            switch (this) {
                case thumbnail_small:
                    return null;
                case thumbnail_medium:
                    return thumbnail_small;
                case thumbnail_large:
                    return thumbnail_medium;
            }
            throw new RuntimeException("Enum missed");
        }
    }

    public interface OnResultListener {
        void onResult(String videoUrl);
    }
}
