package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's NowPlayingService binding: the graph calls its static method.
 */
public final class AppModule_ProvideNowPlayingServiceFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideNowPlayingServiceFactory() {
  }

  /**
   * The context must be a BaseApp, or the module's cast throws. A null result throws
   * NullPointerException.
   */
  public static NowPlayingService provideNowPlayingService(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideNowPlayingService(context));
  }
}
