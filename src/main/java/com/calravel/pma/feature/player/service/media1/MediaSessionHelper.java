/*
 * Wires up the session once per singleton. A dispatcher maps browse and search requests to
 * BrowserUriRequestHandler. SessionCallback forwards transport controls to the player, and
 * PlayerCallback mirrors player state into the session. A MediaControllerCompat on the same token
 * watches the session through ControllerCallback, which also holds a BecomingNoisyReceiver. The
 * static updateMediaSessionIfNeeded writes metadata through the last constructed instance, so it
 * does nothing until the constructor has run.
 */
package com.calravel.pma.feature.player.service.media1;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.calravel.pma.StationService;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.service.LegacyNotificationUpdateChannelData;
import com.calravel.pma.feature.player.service.common.BrowserUriRequestMapping;
import com.calravel.pma.feature.player.service.dispatcher.MediaUriDispatcher;
import com.calravel.pma.feature.player.service.dispatcher.UriDispatcher;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The app's media session (androidx.media): transport controls go to the player, the player's
 * state and the now-playing metadata go to the session, and every change of either rebuilds the
 * media notification.
 *
 * @noinspection deprecation
 */
@Deprecated
@Singleton
public class MediaSessionHelper {

    /**
     * Used as the session's tag when it is created.
     */
    private static final String TAG = "MediaSessionHelper";

    /**
     * The one session of the app, for the static metadata update the notification helper calls.
     */
    private static MediaSessionHelper instance;

    private final MediaSessionCompat session;
    private final MediaUriDispatcher dispatcher;
    /**
     * Kept for the life of the session: its callback, which rebuilds the notification, is only
     * weakly reachable from the session.
     */
    private final MediaControllerCompat controller;

    @Inject
    public MediaSessionHelper(@ApplicationContext Context context, Player player,
            StationService stationService, PmaMediaNotificationManager pmaMediaNotificationManager) {
        // Browse URIs are matched against BrowserUriRequestMapping below BASE_URI. A search query
        // becomes URI_SEARCH with the query as a parameter, so searches take the same mapping path
        // as browsing.
        dispatcher = new MediaUriDispatcher(
                new UriDispatcher.Mapping<>(BrowserUriRequestMapping.class, new BrowserUriRequestHandler(stationService)),
                Uri.parse(BrowserUriRequestMapping.BASE_URI),
                query -> Uri.parse(BrowserUriRequestMapping.URI_SEARCH).buildUpon()
                        .appendQueryParameter(BrowserUriRequestMapping.PARAM_SEARCH_QUERY, query).build());

        session = new MediaSessionCompat(context, TAG);
        session.setCallback(new SessionCallback(player, dispatcher, session));
        // When the package has a launcher intent, the session can open the app through it.
        // FLAG_IMMUTABLE keeps the holder of the PendingIntent from filling in the intent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            session.setSessionActivity(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // From here on, the player's changes flow into the session.
        player.addCallback(new PlayerCallback(session, player));

        // A controller on the session's own token sees each state and metadata change the helper
        // makes.
        controller = new MediaControllerCompat(context, session.getSessionToken());
        controller.registerCallback(new ControllerCallback(pmaMediaNotificationManager, session.getSessionToken(),
                new BecomingNoisyReceiver(context, player)));
        // Activation comes only after the callback, player callback and controller are attached.
        session.setActive(true);
        // The static update reads this field, so it only sees a helper whose constructor finished;
        // a later construction replaces it.
        instance = this;
    }

    public MediaSessionCompat.Token getSessionToken() {
        return session.getSessionToken();
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    /**
     * Browse requests for a parent id are answered through the dispatcher's mapping.
     */
    public void requestMediaItems(String parentId, MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        dispatcher.requestMediaItems(parentId, result);
    }

    /**
     * Sets the session's metadata when a value differs from what it shows (null keeps a value);
     * the controller callback then rebuilds the notification. A duration of -1 means live.
     */
    public static void updateMediaSessionIfNeeded(CharSequence title, CharSequence text, long duration,
            String imageUrl, Bitmap image) {
        // Calls made before any helper exists are dropped.
        if (instance == null) {
            return;
        }
        // The shared channel data decides whether anything changed; when it reports no change, the
        // session and notification are left as they are.
        if (!LegacyNotificationUpdateChannelData.INSTANCE.updateIfChanged(title, text, duration, imageUrl, image)) {
            return;
        }
        // A null title or text falls back to the session's current value. With no metadata yet, it
        // stays null.
        MediaMetadataCompat current = instance.controller.getMetadata();
        if (current != null) {
            if (title == null) {
                title = current.getText(MediaMetadataCompat.METADATA_KEY_TITLE);
            }
            if (text == null) {
                text = current.getText(MediaMetadataCompat.METADATA_KEY_ARTIST);
            }
        }
        // Title and text each go under both the plain and the display key, so a controller reading
        // either key gets them; the duration is stored as given.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putText(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, text)
                .putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, text)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, imageUrl)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, image)
                .build();
        instance.session.setMetadata(metadata);
    }
}
