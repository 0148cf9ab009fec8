/*
 * Registers MessageRecordingViewModel with Hilt. BindsModule puts the injected view model into the
 * ViewModelComponent map under its class key, and KeyModule puts a true entry under the same key
 * in the singleton map.
 */
package com.calravel.pma.feature.messagerecording.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.components.SingletonComponent;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link MessageRecordingViewModel}.
 */
public final class MessageRecordingViewModel_HiltModules {
  /**
   * Private constructors keep this holder and its modules from being instantiated.
   */
  private MessageRecordingViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessageRecordingViewModel.class)
    public abstract ViewModel binds(MessageRecordingViewModel vm);
  }

  @Module
  @InstallIn(SingletonComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessageRecordingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
