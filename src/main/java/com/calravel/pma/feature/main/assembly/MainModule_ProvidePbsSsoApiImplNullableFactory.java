/*
 * Dagger factory that builds a PbsSsoApiImpl by delegating to MainModule. It pulls the context,
 * the auth feature configuration and the IO dispatcher from their providers at every get() call.
 */
package com.calravel.pma.feature.main.assembly;

import android.content.Context;

import com.calravel.pma.feature.pbs.auth.data.PbsAuthFeatureConfiguration;
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class MainModule_ProvidePbsSsoApiImplNullableFactory implements Factory<PbsSsoApiImpl> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<PbsAuthFeatureConfiguration> pbsAuthFeatureConfigurationProvider;

  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public MainModule_ProvidePbsSsoApiImplNullableFactory(MainModule module,
      Provider<Context> contextProvider,
      Provider<PbsAuthFeatureConfiguration> pbsAuthFeatureConfigurationProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.pbsAuthFeatureConfigurationProvider = pbsAuthFeatureConfigurationProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public PbsSsoApiImpl get() {
    // Each call asks every provider anew and runs the module method again, so any caching or
    // scoping comes from the component rather than from this factory.
    return providePbsSsoApiImplNullable(module, contextProvider.get(), pbsAuthFeatureConfigurationProvider.get(), ioDispatcherProvider.get());
  }

  /**
   * Static entry point used to build the factory. It only stores the arguments and resolves
   * nothing yet.
   */
  public static MainModule_ProvidePbsSsoApiImplNullableFactory create(MainModule module,
      Provider<Context> contextProvider,
      Provider<PbsAuthFeatureConfiguration> pbsAuthFeatureConfigurationProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new MainModule_ProvidePbsSsoApiImplNullableFactory(module, contextProvider, pbsAuthFeatureConfigurationProvider, ioDispatcherProvider);
  }

  /**
   * Returns the module's result as it is, with no not-null check, so a null from MainModule
   * reaches the caller unchanged. The storage factories in this package reject null instead.
   */
  public static PbsSsoApiImpl providePbsSsoApiImplNullable(MainModule instance, Context context,
      PbsAuthFeatureConfiguration pbsAuthFeatureConfiguration, CoroutineDispatcher ioDispatcher) {
    return instance.providePbsSsoApiImplNullable(context, pbsAuthFeatureConfiguration, ioDispatcher);
  }
}
