package com.calravel;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Lets the singleton component fill App's injected fields.
 */
@OriginatingElement(topLevelClass = App.class)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface App_GeneratedInjector {
  /**
   * Called from Hilt_App.hiltInternalInject, at most once per App instance.
   */
  void injectApp(App app);
}
