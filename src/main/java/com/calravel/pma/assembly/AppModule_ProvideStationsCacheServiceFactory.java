package com.calravel.pma.assembly;

import com.calravel.configuration.SettingsProvider;
import com.calravel.service.StationsCacheService;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's StationsCacheService binding: the graph calls its static method.
 */
public final class AppModule_ProvideStationsCacheServiceFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideStationsCacheServiceFactory() {
  }

  /**
   * A null StationsCacheService from the module is rejected with a NullPointerException.
   */
  public static StationsCacheService provideStationsCacheService(SettingsProvider settingsProvider) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStationsCacheService(settingsProvider));
  }
}
