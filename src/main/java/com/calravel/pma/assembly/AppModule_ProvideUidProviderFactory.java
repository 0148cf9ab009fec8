package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.pma.common.uid.AppUidProvider;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's AppUidProvider binding: the graph calls its static method.
 */
public final class AppModule_ProvideUidProviderFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideUidProviderFactory() {
  }

  /**
   * A null AppUidProvider from the module is rejected with a NullPointerException.
   */
  public static AppUidProvider provideUidProvider(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUidProvider(context));
  }
}
