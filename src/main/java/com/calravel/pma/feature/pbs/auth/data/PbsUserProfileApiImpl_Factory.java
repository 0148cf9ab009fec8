/*
 * Builds PbsUserProfileApiImpl objects from providers of an IO dispatcher, the auth feature
 * configuration and an HttpClient. create holds the providers, get resolves them in constructor
 * order, and newInstance calls the constructor directly with ready values.
 */
package com.calravel.pma.feature.pbs.auth.data;

import com.calravel.pma.core.network.model.HttpClient;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PbsUserProfileApiImpl_Factory implements Factory<PbsUserProfileApiImpl> {
  private final Provider<CoroutineDispatcher> ioProvider;

  private final Provider<PbsAuthFeatureConfiguration> cfgProvider;

  private final Provider<HttpClient> httpClientProvider;

  public PbsUserProfileApiImpl_Factory(Provider<CoroutineDispatcher> ioProvider,
      Provider<PbsAuthFeatureConfiguration> cfgProvider, Provider<HttpClient> httpClientProvider) {
    this.ioProvider = ioProvider;
    this.cfgProvider = cfgProvider;
    this.httpClientProvider = httpClientProvider;
  }

  @Override
  public PbsUserProfileApiImpl get() {
    // The dispatcher, configuration and client are fetched from their providers on each call, in
    // the same order the constructor takes them, and a new instance is returned each time.
    return newInstance(ioProvider.get(), cfgProvider.get(), httpClientProvider.get());
  }

  public static PbsUserProfileApiImpl_Factory create(Provider<CoroutineDispatcher> ioProvider,
      Provider<PbsAuthFeatureConfiguration> cfgProvider,
      Provider<HttpClient> httpClientProvider) {
    return new PbsUserProfileApiImpl_Factory(ioProvider, cfgProvider, httpClientProvider);
  }

  public static PbsUserProfileApiImpl newInstance(CoroutineDispatcher io,
      PbsAuthFeatureConfiguration cfg, HttpClient httpClient) {
    return new PbsUserProfileApiImpl(io, cfg, httpClient);
  }
}
