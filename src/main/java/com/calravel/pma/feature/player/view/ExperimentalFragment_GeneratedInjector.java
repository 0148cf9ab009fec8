/*
 * Declares the entry point through which the fragment component fills an ExperimentalFragment's
 * injected fields. Hilt installs it in FragmentComponent and ties it to that fragment class.
 */
package com.calravel.pma.feature.player.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = ExperimentalFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface ExperimentalFragment_GeneratedInjector {
  void injectExperimentalFragment(ExperimentalFragment experimentalFragment);
}
