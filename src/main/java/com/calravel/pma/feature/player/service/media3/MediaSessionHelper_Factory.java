/*
 * Builds the media3 package's MediaSessionHelper from a Context, a Player, a StationService and a
 * notification manager, each taken from a Provider when get() runs. It has the same shape as the
 * factory of the same name in the media1 package but produces this package's helper class, so the
 * two cannot stand in for each other. create wraps the providers, and newInstance holds the single
 * constructor call.
 */
package com.calravel.pma.feature.player.service.media3;

import android.content.Context;

import com.calravel.pma.StationService;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MediaSessionHelper_Factory implements Factory<MediaSessionHelper> {
  // Providers are kept instead of values so that each get() resolves its dependencies again;
  // whether they come back as shared instances depends on how each provider is scoped.
  private final Provider<Context> contextProvider;

  private final Provider<Player> playerProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider;

  public MediaSessionHelper_Factory(Provider<Context> contextProvider,
      Provider<Player> playerProvider, Provider<StationService> stationServiceProvider,
      Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider) {
    this.contextProvider = contextProvider;
    this.playerProvider = playerProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.pmaMediaNotificationManagerProvider = pmaMediaNotificationManagerProvider;
  }

  @Override
  public MediaSessionHelper get() {
    // Each call builds a new helper, asking the providers in the order of the constructor's
    // parameters; it is the same type that MediaService_MembersInjector and
    // MediaSessionHelperForMedia3_Factory take through their providers.
    return newInstance(contextProvider.get(), playerProvider.get(), stationServiceProvider.get(), pmaMediaNotificationManagerProvider.get());
  }

  public static MediaSessionHelper_Factory create(Provider<Context> contextProvider,
      Provider<Player> playerProvider, Provider<StationService> stationServiceProvider,
      Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider) {
    return new MediaSessionHelper_Factory(contextProvider, playerProvider, stationServiceProvider, pmaMediaNotificationManagerProvider);
  }

  // Both get() and callers that already hold the four dependencies go through this one constructor
  // call.
  public static MediaSessionHelper newInstance(Context context, Player player,
      StationService stationService, PmaMediaNotificationManager pmaMediaNotificationManager) {
    return new MediaSessionHelper(context, player, stationService, pmaMediaNotificationManager);
  }
}
