package com.calravel.pma.assembly;

import com.calravel.pma.feature.nowplaying.data.NpService;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's NpService binding: the graph calls its static method.
 */
public final class AppModule_ProvideNpServiceFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideNpServiceFactory() {
  }

  /**
   * Takes no dependencies. A null NpService from the module throws NullPointerException.
   */
  public static NpService provideNpService() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNpService());
  }
}
