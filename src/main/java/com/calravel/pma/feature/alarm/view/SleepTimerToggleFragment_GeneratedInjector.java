/*
 * Entry point in the fragment component; Hilt_SleepTimerToggleFragment.inject casts the generated
 * component to it and calls it to fill SleepTimerToggleFragment's fields.
 */
package com.calravel.pma.feature.alarm.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SleepTimerToggleFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SleepTimerToggleFragment_GeneratedInjector {
  void injectSleepTimerToggleFragment(SleepTimerToggleFragment sleepTimerToggleFragment);
}
