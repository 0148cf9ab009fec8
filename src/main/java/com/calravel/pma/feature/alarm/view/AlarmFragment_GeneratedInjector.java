/*
 * Entry point in the fragment component; Hilt_AlarmFragment.inject casts the generated component
 * to this interface to fill AlarmFragment's injected fields.
 */
package com.calravel.pma.feature.alarm.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = AlarmFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface AlarmFragment_GeneratedInjector {
  void injectAlarmFragment(AlarmFragment alarmFragment);
}
