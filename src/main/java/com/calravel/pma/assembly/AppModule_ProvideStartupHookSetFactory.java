package com.calravel.pma.assembly;

import com.calravel.App;
import com.calravel.pma.core.assembly.StartupHook;

import dagger.internal.Preconditions;

import java.util.Set;

/**
 * Dagger factory for AppModule's Set<StartupHook<App>> binding: the graph calls its static method.
 */
public final class AppModule_ProvideStartupHookSetFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideStartupHookSetFactory() {
  }

  /**
   * Returns the whole hook set at once. A null set throws NullPointerException.
   */
  public static Set<StartupHook<App>> provideStartupHookSet() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStartupHookSet());
  }
}
