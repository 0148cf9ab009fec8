/*
 * Builds SeekBarViewModel for Dagger from three providers; get() resolves each provider on every
 * call and passes the player, channel id repo and config repo to newInstance(), which invokes the
 * constructor.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo;
import com.calravel.pma.feature.player.Player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SeekBarViewModel_Factory implements Factory<SeekBarViewModel> {
  private final Provider<Player> playerProvider;

  private final Provider<SelectedChannelIdRepo> channelIdRepoProvider;

  private final Provider<ConfigurationRepo> configRepoProvider;

  public SeekBarViewModel_Factory(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    this.playerProvider = playerProvider;
    this.channelIdRepoProvider = channelIdRepoProvider;
    this.configRepoProvider = configRepoProvider;
  }

  /**
   * No caching: every call yields a fresh SeekBarViewModel built from whatever the providers
   * return at that moment.
   */
  @Override
  public SeekBarViewModel get() {
    return newInstance(playerProvider.get(), channelIdRepoProvider.get(), configRepoProvider.get());
  }

  /**
   * Returns a new factory on each call.
   */
  public static SeekBarViewModel_Factory create(Provider<Player> playerProvider,
      Provider<SelectedChannelIdRepo> channelIdRepoProvider,
      Provider<ConfigurationRepo> configRepoProvider) {
    return new SeekBarViewModel_Factory(playerProvider, channelIdRepoProvider, configRepoProvider);
  }

  /**
   * Usable without providers when the three dependencies are already at hand; argument order
   * mirrors the constructor.
   */
  public static SeekBarViewModel newInstance(Player player,
      SelectedChannelIdRepo channelIdRepo, ConfigurationRepo configRepo) {
    return new SeekBarViewModel(player, channelIdRepo, configRepo);
  }
}
