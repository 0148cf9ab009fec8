package com.calravel.player.base;

import android.os.Handler;
import android.os.Looper;

import com.calravel.commons.lang.ListContainer;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtMediaSource;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The player's listeners, called on the main thread: each event is queued there, in the order it
 * was reported from whatever thread, for the listeners registered when it was reported;
 * {@link #cleanQueue()} drops the events not yet delivered.
 */
class MainThreadListeners implements SbtPlayer.Listener {

    private final ListContainer<SbtPlayer.Listener> listeners = new ListContainer<>();
    /**
     * Bound to the main looper, whatever thread creates the object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    void add(SbtPlayer.Listener listener) {
        listeners.add(listener);
    }

    void remove(SbtPlayer.Listener listener) {
        listeners.remove(listener);
    }

    void cleanQueue() {
        // A null token removes every pending callback of this handler, so all undelivered events
        // go.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        post(l -> l.onPlayerStateChanged(state, playWhenReady));
    }

    @Override
    public void onItemTransition(SbtMediaSource src, SbtMediaItem item, int index) {
        post(l -> l.onItemTransition(src, item, index));
    }

    @Override
    public void onError(SbtPlayerException error) {
        post(l -> l.onError(error));
    }

    @Override
    public void onAdEvent(SbtPlayer.AdEvent adEvent) {
        post(l -> l.onAdEvent(adEvent));
    }

    private void post(Consumer<SbtPlayer.Listener> event) {
        // The listeners are copied now, so one added later misses this event and one removed still
        // gets it.
        List<SbtPlayer.Listener> receivers = new ArrayList<>();
        listeners.forEach(receivers::add);
        // The handler runs posts in order on the main thread, which keeps the order of reports
        // across threads.
        handler.post(() -> receivers.forEach(event));
    }
}
