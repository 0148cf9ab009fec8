/*
 * Registers AccountSettingsViewModel in Dagger's ViewModel map multibindings: BindsModule maps the
 * class key to the injected instance, and KeyModule adds a constant true under the same lazily
 * resolved class key.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountSettingsViewModel_HiltModules {
  /**
   * Private constructor means the outer class is never instantiated and only groups the two nested
   * modules.
   */
  private AccountSettingsViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AccountSettingsViewModel.class)
    public abstract ViewModel binds(AccountSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountSettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
