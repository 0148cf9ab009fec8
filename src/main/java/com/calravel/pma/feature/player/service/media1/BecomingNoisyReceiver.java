package com.calravel.pma.feature.player.service.media1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.calravel.pma.feature.player.Player;

/**
 * Pauses the player when audio is about to come out of the speaker (headphones pulled out, a
 * Bluetooth headset gone). Registered only while playing.
 */
@Deprecated
class BecomingNoisyReceiver extends BroadcastReceiver {

    private final Context context;
    private final Player player;
    /**
     * Unregistering a receiver that isn't registered throws, so this flag guards both directions.
     */
    private boolean registered = false;

    BecomingNoisyReceiver(Context context, Player player) {
        this.context = context;
        this.player = player;
    }

    void register() {
        if (!registered) {
            // Registered on the stored context, and unregister uses that same context.
            context.registerReceiver(this, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            registered = true;
        }
    }

    void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the becoming-noisy action pauses; any other intent is ignored.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            player.pause();
        }
    }
}
