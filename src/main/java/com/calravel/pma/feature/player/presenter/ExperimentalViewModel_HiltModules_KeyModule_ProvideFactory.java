/*
 * Exposes KeyModule's Boolean entry as a Dagger Factory: get() boxes the result of the static
 * provide(), which delegates to KeyModule.
 */
package com.calravel.pma.feature.player.presenter;

import dagger.internal.Factory;

public final class ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ExperimentalViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE once, on the first call to create(), with no explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExperimentalViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
