/*
 * Dagger factory that supplies KeyModule's constant true; create() returns one shared instance,
 * built on first access to the nested holder class.
 */
package com.calravel.pma.feature.messaging.presenter;

import dagger.internal.Factory;

public final class TopicListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TopicListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TopicListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TopicListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TopicListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
