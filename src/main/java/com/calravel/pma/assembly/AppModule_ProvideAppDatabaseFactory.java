package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pma.app.data.db.AppDatabase;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's AppDatabase binding: the graph calls its static method.
 */
public final class AppModule_ProvideAppDatabaseFactory {
  /**
   * Only the static provider method is used; the class is never instantiated.
   */
  private AppModule_ProvideAppDatabaseFactory() {
  }

  /**
   * A null from the module is rejected with a NullPointerException before any dependant sees it.
   */
  public static AppDatabase provideAppDatabase(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppDatabase(context));
  }
}
