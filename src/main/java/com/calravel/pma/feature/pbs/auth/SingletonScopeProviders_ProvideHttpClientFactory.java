/*
 * Returns the HttpClient built by SingletonScopeProviders.INSTANCE and throws a
 * NullPointerException if that call gives null. get() only forwards to the static
 * provideHttpClient(), so both paths yield the same result. create() always returns one shared
 * factory, because the factory holds no state.
 */
package com.calravel.pma.feature.pbs.auth;

import com.calravel.pma.core.network.model.HttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the shared HttpClient through SingletonScopeProviders.INSTANCE; the singleton
 * component's DoubleCheck keeps one.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SingletonScopeProviders_ProvideHttpClientFactory implements Factory<HttpClient> {
  @Override
  public HttpClient get() {
    return provideHttpClient();
  }

  public static SingletonScopeProviders_ProvideHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpClient provideHttpClient() {
    return Preconditions.checkNotNullFromProvides(SingletonScopeProviders.INSTANCE.provideHttpClient());
  }

  // The nested holder class builds the shared factory only when create() first reads it.
  private static final class InstanceHolder {
    private static final SingletonScopeProviders_ProvideHttpClientFactory INSTANCE = new SingletonScopeProviders_ProvideHttpClientFactory();
  }
}
