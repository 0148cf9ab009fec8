package com.calravel.pma.assembly;

import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.app.cache.CacheRecordDao;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's CacheRecordDao binding: the graph calls its static method.
 */
public final class AppModule_ProvideCacheRecordDaoFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideCacheRecordDaoFactory() {
  }

  /**
   * The DAO is taken from the given database. A null result throws NullPointerException.
   */
  public static CacheRecordDao provideCacheRecordDao(CacheDatabase cacheDatabase) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCacheRecordDao(cacheDatabase));
  }
}
