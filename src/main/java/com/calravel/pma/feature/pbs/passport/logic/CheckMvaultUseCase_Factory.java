/*
 * Dagger factory that builds a CheckMvaultUseCase from a PbsPassportManager. get() resolves the
 * provider on every call and hands the result to newInstance, so each call constructs a new use
 * case. create() wraps a provider without resolving it, and newInstance() lets callers build the
 * use case directly from an instance they already hold.
 */
package com.calravel.pma.feature.pbs.passport.logic;

import com.calravel.pma.feature.pbs.passport.PbsPassportManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class CheckMvaultUseCase_Factory implements Factory<CheckMvaultUseCase> {
  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  public CheckMvaultUseCase_Factory(
      Provider<PbsPassportManager> pbsPassportManagerProvider) {
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
  }

  @Override
  public CheckMvaultUseCase get() {
    // Whether this dependency is shared or fresh depends on the provider passed in, not on this
    // factory.
    return newInstance(pbsPassportManagerProvider.get());
  }

  public static CheckMvaultUseCase_Factory create(
      Provider<PbsPassportManager> pbsPassportManagerProvider) {
    return new CheckMvaultUseCase_Factory(pbsPassportManagerProvider);
  }

  public static CheckMvaultUseCase newInstance(PbsPassportManager pbsPassportManager) {
    return new CheckMvaultUseCase(pbsPassportManager);
  }
}
