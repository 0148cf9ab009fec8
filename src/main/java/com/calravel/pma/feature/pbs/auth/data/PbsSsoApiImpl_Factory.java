/*
 * Builds PbsSsoApiImpl objects for dependency injection from three providers: an Android Context,
 * the auth feature configuration and a coroutine dispatcher for IO work. create wraps the
 * providers in a factory, get resolves them, and newInstance is the one place that calls the
 * constructor, so it also works with values already in hand.
 */
package com.calravel.pma.feature.pbs.auth.data;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PbsSsoApiImpl_Factory implements Factory<PbsSsoApiImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PbsAuthFeatureConfiguration> cfgProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public PbsSsoApiImpl_Factory(Provider<Context> contextProvider,
      Provider<PbsAuthFeatureConfiguration> cfgProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.contextProvider = contextProvider;
    this.cfgProvider = cfgProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public PbsSsoApiImpl get() {
    // Every call asks all three providers again and constructs a new object, so nothing is cached
    // at this level.
    return newInstance(contextProvider.get(), cfgProvider.get(), ioDispatcherProvider.get());
  }

  public static PbsSsoApiImpl_Factory create(Provider<Context> contextProvider,
      Provider<PbsAuthFeatureConfiguration> cfgProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new PbsSsoApiImpl_Factory(contextProvider, cfgProvider, ioDispatcherProvider);
  }

  public static PbsSsoApiImpl newInstance(Context context, PbsAuthFeatureConfiguration cfg,
      CoroutineDispatcher ioDispatcher) {
    return new PbsSsoApiImpl(context, cfg, ioDispatcher);
  }
}
