/*
 * Entry point installed in the fragment component; Hilt_AlarmToggleFragment.inject casts the
 * generated component to this interface and calls it to fill AlarmToggleFragment's fields.
 */
package com.calravel.pma.feature.alarm.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AlarmToggleFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AlarmToggleFragment_GeneratedInjector {
  void injectAlarmToggleFragment(AlarmToggleFragment alarmToggleFragment);
}
