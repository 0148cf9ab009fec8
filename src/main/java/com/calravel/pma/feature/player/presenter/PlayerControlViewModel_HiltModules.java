/*
 * Registers PlayerControlViewModel in two Dagger map multibindings under one lazy class key:
 * BindsModule binds the instance into the ViewModel map, and KeyModule adds a Boolean entry under
 * the same key.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlayerControlViewModel_HiltModules {
  private PlayerControlViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlayerControlViewModel.class)
    public abstract ViewModel binds(PlayerControlViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlayerControlViewModel.class)
    public static boolean provide() {
      // Always true, so a lookup under PlayerControlViewModel's key in the Boolean map never
      // yields false.
      return true;
    }
  }
}
