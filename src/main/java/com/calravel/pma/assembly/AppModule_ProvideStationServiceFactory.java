/*
 * Builds the StationService binding from the context, the RBM web API and the settings provider
 * through the AppModule singleton.
 */
package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.StationService;
import com.calravel.rbm.api.RbmWebApi;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's StationService binding: the graph calls its static method.
 */
public final class AppModule_ProvideStationServiceFactory {
  private AppModule_ProvideStationServiceFactory() {
  }

  public static StationService provideStationService(Context context, RbmWebApi rbmWebApi, SettingsProvider settingsProvider) {
    // A null from the module throws here; the Model and CloudMessaging factories both take this
    // StationService as an argument.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStationService(context, rbmWebApi, settingsProvider));
  }
}
