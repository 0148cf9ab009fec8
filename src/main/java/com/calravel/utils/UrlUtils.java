/*
 * Small URL helpers: take an image base name from a path, test for image extensions, and shorten
 * links through the bitly client using an access token from resources. Both shorten variants fall
 * back to the original URL when the token is empty or shortening fails. The callback form may show
 * a progress dialog and calls the handler. The Maybe form returns a stream that runs the request
 * on the io scheduler when subscribed.
 */
package com.calravel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.annimon.stream.Exceptional;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.rx.RxKt;
import com.calravel.pra.urlshortener.bitly.BitlyUrlShortener;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

public class UrlUtils {

	private static final String TAG = "UrlUtils";

    public static String getImageName(String imgSrc) {
        int pos = imgSrc.lastIndexOf('/');
        String result = imgSrc;

        if (pos >= 0) {
            result = imgSrc.substring(pos + 1);
        }

        int dotPos = result.indexOf('.');

        return result.substring(0, dotPos);
    }

    public static void shorten(Activity activity, String originalUrl, ShortenedUrlHandler handler) {
        // With a null handler nothing happens at all. A null URL makes the handler get null.
        if (null != handler) {
            if (null == originalUrl) {
                handler.handleShortenedUrl(null);
            } else {
                String urlShortenerAccessToken = Res.str(R.string.bitly_generic_access_token);

                if (LangUtils.isEmpty(urlShortenerAccessToken)) {
                    Log.w(TAG, "URL Shortener is not set");
                    // With no token the handler is called at once on the caller's thread with the
                    // unchanged URL.
                    handler.handleShortenedUrl(originalUrl);
                } else {
                    ProgressDialog dialog =
                        (activity != null) ?
                            ProgressDialog.show(activity, null, Res.str(R.string.progress_bar_title)):
                            null;

                    // Exceptional turns any shortener failure into a logged error plus the
                    // original URL, so the handler gets a usable link.
                    RxKt.singleFromCallable(() ->
                        Exceptional.of(
                            () -> new BitlyUrlShortener(urlShortenerAccessToken).shorten(originalUrl)
                        ).ifException(
                            e -> Log.e(TAG, "Error while shortening URL", e)
                        ).getOptional()
                            .orElse(originalUrl)
                    ).subscribeOn(Schedulers.io()).doOnTerminate(() -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }).subscribe(handler::handleShortenedUrl);
                }
            }
        }
    }

    public static Maybe<String> shorten(String originalUrl) {
        if (null == originalUrl) {
            // A null URL completes without an item, unlike the callback form, which passes null
            // along.
            return Maybe.empty();
        }

        String urlShortenerAccessToken = Res.str(R.string.bitly_generic_access_token);

        if (LangUtils.isEmpty(urlShortenerAccessToken)) {
            Log.w(TAG, "URL Shortener is not set");
            return Maybe.just(originalUrl);
        }

        return Maybe.fromCallable(
            () -> Exceptional.of(
                () -> new BitlyUrlShortener(urlShortenerAccessToken).shorten(originalUrl)
            ).ifException(
                e -> Log.e(TAG, "Error while shortening URL", e)
            ).getOptional()
                .orElse(originalUrl)
        ).onErrorReturnItem(originalUrl).subscribeOn(Schedulers.io());
    }

    public static boolean isImage(String url) {
        String lowerCase = url.toLowerCase(Locale.getDefault());
        // A plain substring test, so "x.png.html" also counts. The default-locale lowercasing lets
        // ".PNG" match as well.
        return lowerCase.contains(".png") || lowerCase.contains(".jpg") || lowerCase.contains(".jpeg") || lowerCase.contains(".gif");
    }

    public interface ShortenedUrlHandler {
        void handleShortenedUrl(String shortenedUrl);
    }
}
