/*
 * Entry point in the application-wide SingletonComponent, since receivers get no component of
 * their own; Hilt_StartupReceiver.inject casts the component to it.
 */
package com.calravel.pma.feature.alarm.view;

import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = StartupReceiver.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface StartupReceiver_GeneratedInjector {
  void injectStartupReceiver(StartupReceiver startupReceiver);
}
