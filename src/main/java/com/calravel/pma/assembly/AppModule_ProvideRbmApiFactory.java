package com.calravel.pma.assembly;

import com.calravel.rbm.RbmApi;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's RbmApi binding: the graph calls its static method.
 */
public final class AppModule_ProvideRbmApiFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideRbmApiFactory() {
  }

  /**
   * A null RbmApi from the factory is rejected with a NullPointerException.
   */
  public static RbmApi provideRbmApi() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRbmApi());
  }
}
