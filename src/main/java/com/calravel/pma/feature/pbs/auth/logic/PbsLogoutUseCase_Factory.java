/*
 * Builds PbsLogoutUseCase from a provider of the SSO API. Unlike the login use case, it depends on
 * no profile API.
 */
package com.calravel.pma.feature.pbs.auth.logic;

import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PbsLogoutUseCase_Factory implements Factory<PbsLogoutUseCase> {
  private final Provider<PbsSsoApi> pbsSsoApiProvider;

  public PbsLogoutUseCase_Factory(Provider<PbsSsoApi> pbsSsoApiProvider) {
    this.pbsSsoApiProvider = pbsSsoApiProvider;
  }

  @Override
  public PbsLogoutUseCase get() {
    // Each call resolves the provider and wraps the result in a new use case.
    return newInstance(pbsSsoApiProvider.get());
  }

  public static PbsLogoutUseCase_Factory create(Provider<PbsSsoApi> pbsSsoApiProvider) {
    return new PbsLogoutUseCase_Factory(pbsSsoApiProvider);
  }

  public static PbsLogoutUseCase newInstance(PbsSsoApi pbsSsoApi) {
    return new PbsLogoutUseCase(pbsSsoApi);
  }
}
