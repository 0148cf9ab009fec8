/*
 * Adds TopicListViewModel to two Dagger multibinding maps under the same lazy class key:
 * BindsModule maps the key to the instance as a ViewModel, and KeyModule maps the key to true.
 */
package com.calravel.pma.feature.messaging.presenter;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TopicListViewModel_HiltModules {
  private TopicListViewModel_HiltModules() {}

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @LazyClassKey(TopicListViewModel.class)
    public abstract ViewModel binds(TopicListViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @LazyClassKey(TopicListViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
