/*
 * Two Dagger modules register SleepTimerToggleViewModel with Hilt under a lazy class key.
 * BindsModule puts the instance into the ViewModel map, and KeyModule puts true into a map under
 * the same key, marking the class as one Hilt creates.
 */
package com.calravel.pma.feature.alarm.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register SleepTimerToggleViewModel in the view model map, keyed lazily by its class.
 */
public final class SleepTimerToggleViewModel_HiltModules {
  private SleepTimerToggleViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(SleepTimerToggleViewModel.class)
    public abstract ViewModel binds(SleepTimerToggleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(SleepTimerToggleViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
