/*
 * Builds SegmentDetailsActivityViewModel for Dagger: get asks the provider for a Player on each
 * call and passes it to newInstance, which calls the constructor, while create only wraps the
 * provider.
 */
package com.calravel.pma.feature.main.presenter;

import com.calravel.pma.feature.player.Player;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SegmentDetailsActivityViewModel_Factory implements Factory<SegmentDetailsActivityViewModel> {
  /**
   * Kept as a Provider, so the Player is resolved at each get rather than when the factory is
   * built.
   */
  private final Provider<Player> playerProvider;

  public SegmentDetailsActivityViewModel_Factory(Provider<Player> playerProvider) {
    this.playerProvider = playerProvider;
  }

  @Override
  public SegmentDetailsActivityViewModel get() {
    return newInstance(playerProvider.get());
  }

  public static SegmentDetailsActivityViewModel_Factory create(Provider<Player> playerProvider) {
    return new SegmentDetailsActivityViewModel_Factory(playerProvider);
  }

  public static SegmentDetailsActivityViewModel newInstance(Player player) {
    return new SegmentDetailsActivityViewModel(player);
  }
}
