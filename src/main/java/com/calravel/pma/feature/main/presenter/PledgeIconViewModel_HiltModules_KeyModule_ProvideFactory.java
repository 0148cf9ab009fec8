/*
 * Dagger Factory for PledgeIconViewModel's KeyModule entry: get boxes the true returned by the
 * static provide, and create always returns the single shared instance.
 */
package com.calravel.pma.feature.main.presenter;

import dagger.internal.Factory;

public final class PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PledgeIconViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialisation of this holder on first access creates INSTANCE lazily and thread-safely.
   */
  private static final class InstanceHolder {
    private static final PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PledgeIconViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
