/*
 * Builds PbsLoginUseCase from an SSO API and a user profile API, which are resolved from their
 * providers at get time rather than when the factory is created.
 */
package com.calravel.pma.feature.pbs.auth.logic;

import com.calravel.pma.feature.pbs.auth.domain.PbsSsoApi;
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PbsLoginUseCase_Factory implements Factory<PbsLoginUseCase> {
  private final Provider<PbsSsoApi> ssoApiProvider;

  private final Provider<PbsUserProfileApi> profileApiProvider;

  public PbsLoginUseCase_Factory(Provider<PbsSsoApi> ssoApiProvider,
      Provider<PbsUserProfileApi> profileApiProvider) {
    this.ssoApiProvider = ssoApiProvider;
    this.profileApiProvider = profileApiProvider;
  }

  @Override
  public PbsLoginUseCase get() {
    // Both APIs are requested anew on every call, so whether they are shared across use cases
    // depends only on how the providers are bound.
    return newInstance(ssoApiProvider.get(), profileApiProvider.get());
  }

  public static PbsLoginUseCase_Factory create(Provider<PbsSsoApi> ssoApiProvider,
      Provider<PbsUserProfileApi> profileApiProvider) {
    return new PbsLoginUseCase_Factory(ssoApiProvider, profileApiProvider);
  }

  public static PbsLoginUseCase newInstance(PbsSsoApi ssoApi, PbsUserProfileApi profileApi) {
    return new PbsLoginUseCase(ssoApi, profileApi);
  }
}
