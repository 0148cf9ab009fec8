/*
 * Dagger factory that produces a PbsLogoutUseCase from MainModule, using the PbsSsoApiImpl
 * supplied by its provider on each get() call.
 */
package com.calravel.pma.feature.main.assembly;

import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl;
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainModule_ProvidePbsSsoLogoutNullableFactory implements Factory<PbsLogoutUseCase> {
  private final MainModule module;

  private final Provider<PbsSsoApiImpl> apiProvider;

  public MainModule_ProvidePbsSsoLogoutNullableFactory(MainModule module,
      Provider<PbsSsoApiImpl> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public PbsLogoutUseCase get() {
    // The api is fetched from its provider before the module method runs.
    return providePbsSsoLogoutNullable(module, apiProvider.get());
  }

  public static MainModule_ProvidePbsSsoLogoutNullableFactory create(MainModule module,
      Provider<PbsSsoApiImpl> apiProvider) {
    return new MainModule_ProvidePbsSsoLogoutNullableFactory(module, apiProvider);
  }

  /**
   * The module's result is returned without a null check, so whatever the module returns, null
   * included, reaches the caller.
   */
  public static PbsLogoutUseCase providePbsSsoLogoutNullable(MainModule instance,
      PbsSsoApiImpl api) {
    return instance.providePbsSsoLogoutNullable(api);
  }
}
