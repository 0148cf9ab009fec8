/*
 * Declares accessors for app-wide components: the model, now-playing service, player, metrics and
 * station cache; the interface and the cache accessor are deprecated.
 */
package com.calravel.model;

import androidx.annotation.NonNull;

import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.player.Player;
import com.calravel.service.StationsCacheService;

@Deprecated
public interface AppComponents
{
    @NonNull Model model();


    @NonNull NowPlayingService nowPlaying();


    @NonNull Player player();


    @NonNull MetricsModel metrics();

    @Deprecated
    @NonNull StationsCacheService stationCacheService();
}
