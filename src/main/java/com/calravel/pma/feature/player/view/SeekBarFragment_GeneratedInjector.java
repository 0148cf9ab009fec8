/*
 * Fragment-component entry point that Hilt_SeekBarFragment.inject casts the component to and uses
 * to fill SeekBarFragment's fields.
 */
package com.calravel.pma.feature.player.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SeekBarFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface SeekBarFragment_GeneratedInjector {
  void injectSeekBarFragment(SeekBarFragment seekBarFragment);
}
