/*
 * Deprecated playback commands that a player view forwards to its presenter.
 */
package com.calravel.pma.feature.player;

@Deprecated
public interface Presenter {

    void onViewLifecycleStart();

    void onViewLifecycleStop();

    void doTogglePlayPause();

    void doStop();

    void doBackward();

    void doForward();

    void doSwitchToLive();

}
