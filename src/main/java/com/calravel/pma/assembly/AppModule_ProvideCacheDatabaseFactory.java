package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pra.app.cache.CacheDatabase;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's CacheDatabase binding: the graph calls its static method.
 */
public final class AppModule_ProvideCacheDatabaseFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideCacheDatabaseFactory() {
  }

  /**
   * A null database from the module is rejected with a NullPointerException.
   */
  public static CacheDatabase provideCacheDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCacheDatabase(context));
  }
}
