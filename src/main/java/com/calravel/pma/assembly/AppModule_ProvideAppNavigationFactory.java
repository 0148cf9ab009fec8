/*
 * Builds the AppNavigation binding by passing the graph's map of navigation handlers, keyed by
 * request class, to the AppModule singleton.
 */
package com.calravel.pma.assembly;

import com.calravel.pma.core.navigation.AppNavigation;
import com.calravel.pma.core.navigation.NavigationHandler;
import com.calravel.pma.core.navigation.NavigationRequest;

import dagger.internal.Preconditions;

import java.util.Map;

/**
 * Dagger factory for AppModule's AppNavigation binding: the graph calls its static method.
 */
public final class AppModule_ProvideAppNavigationFactory {
  private AppModule_ProvideAppNavigationFactory() {
  }

  public static AppNavigation provideAppNavigation(Map<Class<? extends NavigationRequest>, NavigationHandler<?>> handlers) {
    // A null from the module throws a NullPointerException here, so it never enters the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppNavigation(handlers));
  }
}
