/*
 * Builds the Player binding by passing eight graph objects (context, UID provider, stations cache,
 * both now-playing services, model, underwriting manager and metrics) to the AppModule singleton.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.component.UnderwritingManager;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.feature.nowplaying.data.NpService;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.player.Player;
import com.calravel.service.StationsCacheService;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's Player binding: the graph calls its static method.
 */
public final class AppModule_ProvidePlayerFactory {
  private AppModule_ProvidePlayerFactory() {
  }

  public static Player providePlayer(Context context, AppUidProvider appUidProvider, StationsCacheService stationsCacheService, NowPlayingService nowPlayingService, NpService npService, Model model, UnderwritingManager underwritingManager, MetricsModel metrics) {
    // checkNotNullFromProvides returns the module's Player unchanged, or throws a
    // NullPointerException if the module returned null, so the graph never holds a null Player.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePlayer(context, appUidProvider, stationsCacheService, nowPlayingService, npService, model, underwritingManager, metrics));
  }
}
