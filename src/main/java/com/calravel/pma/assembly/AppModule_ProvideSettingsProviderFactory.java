package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.configuration.SettingsProvider;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's SettingsProvider binding: the graph calls its static method.
 */
public final class AppModule_ProvideSettingsProviderFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideSettingsProviderFactory() {
  }

  /**
   * A null SettingsProvider from the module is rejected with a NullPointerException.
   */
  public static SettingsProvider provideSettingsProvider(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSettingsProvider(context));
  }
}
