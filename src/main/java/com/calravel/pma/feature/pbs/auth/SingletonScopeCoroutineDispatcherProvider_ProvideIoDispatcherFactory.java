/*
 * Hands out the IO coroutine dispatcher by calling SingletonScopeCoroutineDispatcherProvider's
 * provider method on every request, with one shared, stateless factory instance.
 */
package com.calravel.pma.feature.pbs.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Supplies the IO dispatcher through SingletonScopeCoroutineDispatcherProvider.INSTANCE.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  // The holder class builds the single instance the first time it is used, with no locking needed.
  public static SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    // Throws if the provider method returns null, so a null dispatcher never enters the graph.
    return Preconditions.checkNotNullFromProvides(SingletonScopeCoroutineDispatcherProvider.INSTANCE.provideIoDispatcher());
  }

  private static final class InstanceHolder {
    private static final SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory INSTANCE = new SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory();
  }
}
