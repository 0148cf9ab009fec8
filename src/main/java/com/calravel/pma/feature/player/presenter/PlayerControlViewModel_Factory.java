/*
 * Builds PlayerControlViewModel for Dagger from five providers: create() wraps them in a factory,
 * and get() pulls one value from each provider on every call and passes them in constructor order
 * to newInstance(), which calls the constructor directly. Nothing is cached here, so whether
 * dependencies are shared depends on the providers.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.pma.StationService;
import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions;
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo;
import com.calravel.pma.feature.player.Player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerControlViewModel_Factory implements Factory<PlayerControlViewModel> {
  /**
   * Providers are kept rather than values, so each get() resolves its dependencies at call time.
   */
  private final Provider<Player> playerProvider;

  private final Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<ConfigurationRepo> configurationRepoProvider;

  private final Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider;

  public PlayerControlViewModel_Factory(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<StationService> stationServiceProvider,
      Provider<ConfigurationRepo> configurationRepoProvider,
      Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider) {
    this.playerProvider = playerProvider;
    this.selectedChannelIdRepoProvider = selectedChannelIdRepoProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.configurationRepoProvider = configurationRepoProvider;
    this.countSegmentShareMenuOptionsProvider = countSegmentShareMenuOptionsProvider;
  }

  /**
   * Each call creates a new view model; providers are queried in the order player,
   * SelectedChannelIdRepo, StationService, ConfigurationRepo, CountSegmentShareMenuOptions.
   */
  @Override
  public PlayerControlViewModel get() {
    return newInstance(playerProvider.get(), selectedChannelIdRepoProvider.get(), stationServiceProvider.get(), configurationRepoProvider.get(), countSegmentShareMenuOptionsProvider.get());
  }

  /**
   * Returns a new factory on each call, with no null checks on the providers.
   */
  public static PlayerControlViewModel_Factory create(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider,
      Provider<StationService> stationServiceProvider,
      Provider<ConfigurationRepo> configurationRepoProvider,
      Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider) {
    return new PlayerControlViewModel_Factory(playerProvider, selectedChannelIdRepoProvider, stationServiceProvider, configurationRepoProvider, countSegmentShareMenuOptionsProvider);
  }

  /**
   * Static, so callers already holding concrete dependencies can build the view model without
   * providers; the argument order must match the constructor.
   */
  public static PlayerControlViewModel newInstance(Player player,
      SelectedChannelIdRepo selectedChannelIdRepo, StationService stationService,
      ConfigurationRepo configurationRepo,
      CountSegmentShareMenuOptions countSegmentShareMenuOptions) {
    return new PlayerControlViewModel(player, selectedChannelIdRepo, stationService, configurationRepo, countSegmentShareMenuOptions);
  }
}
