package com.calravel.pma.assembly;

import com.calravel.App;
import com.calravel.pma.core.assembly.AppInitializer;
import com.calravel.pma.core.assembly.StartupHook;

import dagger.internal.Preconditions;

import java.util.Set;

/**
 * Dagger factory for AppModule's AppInitializer binding: the graph calls its static method.
 */
public final class AppModule_ProvideAppInitializerFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideAppInitializerFactory() {
  }

  /**
   * The hooks are the set from provideStartupHookSet. A null initializer from the module throws
   * NullPointerException.
   */
  public static AppInitializer provideAppInitializer(Set<StartupHook<App>> hooks) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppInitializer(hooks));
  }
}
