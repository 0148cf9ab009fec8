/*
 * Keeps the media notification and the becoming-noisy receiver in step with the media controller.
 * Every playback-state or metadata change rebuilds the notification for the session token. Each
 * state change registers the receiver while playing or buffering and unregisters it otherwise.
 */
package com.calravel.pma.feature.player.service.media1;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

/**
 * @noinspection deprecation
 */
@Deprecated
class ControllerCallback extends MediaControllerCompat.Callback {
    private final PmaMediaNotificationManager notificationManager;
    private final MediaSessionCompat.Token token;
    private final BecomingNoisyReceiver becomingNoisyReceiver;

    public ControllerCallback(PmaMediaNotificationManager notificationManager, MediaSessionCompat.Token token, BecomingNoisyReceiver becomingNoisyReceiver) {
        this.notificationManager = notificationManager;
        this.token = token;
        this.becomingNoisyReceiver = becomingNoisyReceiver;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        notificationManager.buildAndNotify(token);
        // Paused, stopped and any other state fall through to unregister, so the receiver listens
        // only while the state is playing or buffering.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                becomingNoisyReceiver.register();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
            default:
                becomingNoisyReceiver.unregister();
                break;
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        notificationManager.buildAndNotify(token);
    }
}
