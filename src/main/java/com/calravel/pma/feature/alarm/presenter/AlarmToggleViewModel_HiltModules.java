/*
 * Puts two map entries under the AlarmToggleViewModel class key: BindsModule maps the key to the
 * view model, and KeyModule marks the key as present.
 */
package com.calravel.pma.feature.alarm.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register AlarmToggleViewModel in the view model map, keyed lazily by its class.
 */
public final class AlarmToggleViewModel_HiltModules {
  /**
   * No instances; the class only groups the two modules.
   */
  private AlarmToggleViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(AlarmToggleViewModel.class)
    public abstract ViewModel binds(AlarmToggleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(AlarmToggleViewModel.class)
    public static boolean provide() {
      // The value is only a marker; what counts is that the key is present.
      return true;
    }
  }
}
