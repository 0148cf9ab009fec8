/*
 * Exposes KeyModule's Boolean entry as a Dagger Factory: get() boxes the result of the static
 * provide(), which delegates to KeyModule.
 */
package com.calravel.pma.feature.player.presenter;

import dagger.internal.Factory;

public final class SeekBarViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SeekBarViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SeekBarViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM builds INSTANCE once, on the first call to create(), without explicit
   * locking.
   */
  private static final class InstanceHolder {
    private static final SeekBarViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SeekBarViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
