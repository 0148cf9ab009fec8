/*
 * Entry point on the fragment component: Hilt_PlayerControlFragment.inject casts the component to
 * this interface and passes in the fragment to be filled.
 */
package com.calravel.pma.feature.player.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = PlayerControlFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface PlayerControlFragment_GeneratedInjector {
  void injectPlayerControlFragment(PlayerControlFragment playerControlFragment);
}
