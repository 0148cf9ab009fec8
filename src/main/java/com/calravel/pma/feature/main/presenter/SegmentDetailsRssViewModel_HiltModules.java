/*
 * Registers SegmentDetailsRssViewModel with Dagger's ViewModel multibindings: BindsModule maps its
 * lazy class key to the injected instance, and KeyModule maps the same key to a constant true.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SegmentDetailsRssViewModel_HiltModules {
  private SegmentDetailsRssViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SegmentDetailsRssViewModel.class)
    public abstract ViewModel binds(SegmentDetailsRssViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SegmentDetailsRssViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
