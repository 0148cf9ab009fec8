/*
 * Foreground service that hands itself to the injected notification manager on every start
 * command; when the app's task is removed, it stops audio, disconnects the remote, stops itself
 * and closes the app.
 */
package com.calravel.pma.feature.player.service.media1;

import android.content.Intent;

import com.calravel.App;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@Deprecated
@AndroidEntryPoint
public class ForegroundService extends Hilt_ForegroundService {

    private static final String TAG = "ForegroundService";

    @Inject
    PmaMediaNotificationManager pmaMediaNotificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pmaMediaNotificationManager.setService(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Playback is stopped and the remote disconnected before stopSelf and App.close run.
        App.getAudioService().stop();
        App.getAudioService().disconnectRemote();
        stopSelf();
        App.close();
        super.onTaskRemoved(rootIntent);
    }
}
