/*
 * Takes media session transport commands and forwards them to the Player, or marks the session as
 * failed. Play, pause, seek, skip and stop go straight to player methods, and fast-forward and
 * rewind become relative seeks that two custom action strings can also trigger. Prepare requests
 * and play-from-URI are refused by publishing an ERROR playback state with a not-supported code.
 * Play-from-media-id and play-from-search go to the MediaUriDispatcher, whose failure callback
 * logs the error and publishes an unknown-error state. The session field is used to write these
 * error states and appears in toString.
 */
package com.calravel.pma.feature.player.service.media1;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.google.common.base.MoreObjects;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.service.dispatcher.MediaUriDispatcher;

/**
 * Media session callback that forwards transport controls to the player.
 */
@Deprecated
class SessionCallback extends MediaSessionCompat.Callback {
    private static final String TAG = "SessionCallback";

    private final Player player;
    private final MediaUriDispatcher uriResolver;
    private final MediaSessionCompat session;

    public SessionCallback(Player player, MediaUriDispatcher uriResolver, MediaSessionCompat session) {
        this.player = player;
        this.uriResolver = uriResolver;
        this.session = session;
    }

    @Override
    public void onPrepare() {
        setStateErrorNotSupported();
    }

    @Override
    public void onPlay() {
        player.playOrResume();
    }

    @Override
    public void onPause() {
        player.pause();
    }

    @Override
    public void onStop() {
        if (!player.isRemoteSessionEnabled()) {
            // Stopping is skipped while a remote session is active
            player.stop();
        }
    }

    @Override
    public void onSeekTo(long pos) {
        player.seekTo(pos);
    }

    @Override
    public void onFastForward() {
        // Moves 30000 ms (30 seconds) ahead of the current position; the custom action "action_ff"
        // also ends up here.
        player.seekRelative(30000L);
    }

    @Override
    public void onRewind() {
        // Moves back 10000 ms (10 seconds), a shorter step than fast-forward's 30 seconds.
        player.seekRelative(-10000L);
    }

    @Override
    public void onSkipToNext() {
        player.skipToNext();
    }

    @Override
    public void onSkipToPrevious() {
        player.skipToPrevious();
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Only these two action strings are handled, and any other action is ignored with no state
        // change; a null action makes the string switch throw NullPointerException.
        switch (action) {
            case "action_ff":
                onFastForward();
                break;
            case "action_rewind":
                onRewind();
                break;
        }
    }

    @Override
    public void onPrepareFromMediaId(String mediaId, Bundle extras) {
        // Unsupported.
        setStateErrorNotSupported();
    }

    @Override
    public void onPrepareFromSearch(String query, Bundle extras) {
        setStateErrorNotSupported();
    }

    @Override
    public void onPrepareFromUri(Uri uri, Bundle extras) {
        // Unsupported.
        setStateErrorNotSupported();
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        // The lambda runs only when the dispatcher reports a failure. It then logs the media id
        // and extras, and the session state becomes STATE_ERROR with an unknown-error code.
        uriResolver.requestPlaybackForId(mediaId, throwable -> {
            Log.e(TAG, "onPlayFromMediaId(mediaId = [" + mediaId + "],extras = [" + extras + "])", throwable);
            setStateErrorUnknown();
        });
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        uriResolver.requestPlaybackForSearch(query, throwable -> {
            // Fails the same way as onPlayFromMediaId, but the log line carries only the extras
            // and not the query.
            Log.e(TAG, "onPlayFromSearch(extras = [" + extras + "])", throwable);
            setStateErrorUnknown();
        });
    }

    @Override
    public void onPlayFromUri(Uri uri, Bundle extras) {
        // Like the prepare methods, URI playback is refused with a not-supported error state and
        // is not passed to the dispatcher.
        setStateErrorNotSupported();
    }

    @Override
    public String toString() {
        // The hex identity hash tells instances apart in logs.
        return MoreObjects.toStringHelper(this)
                .add("@", Integer.toHexString(hashCode()))
                .add("player", player)
                .add("uriResolver", uriResolver)
                .add("session", session)
                .toString();
    }

    private void setStateErrorNotSupported() {
        session.setPlaybackState(createErrorNotSupported());
    }

    private void setStateErrorUnknown() {
        session.setPlaybackState(createErrorUnknown());
    }

    /**
     * The state comes from PlayerCallback.stateBuilder at position 0 with a null message, so only
     * the error code tells controllers why it failed.
     */
    private static PlaybackStateCompat createErrorNotSupported() {
        return PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_ERROR, 0L)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_NOT_SUPPORTED, null).build();
    }

    private static PlaybackStateCompat createErrorUnknown() {
        return PlayerCallback.stateBuilder(PlaybackStateCompat.STATE_ERROR, 0L)
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, null).build();
    }
}
