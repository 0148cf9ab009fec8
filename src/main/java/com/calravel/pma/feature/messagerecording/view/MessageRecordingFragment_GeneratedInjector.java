/*
 * Declares the injection entry point for MessageRecordingFragment in the fragment component; that
 * component implements it, and the method fills the fragment's injected members.
 */
package com.calravel.pma.feature.messagerecording.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = MessageRecordingFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface MessageRecordingFragment_GeneratedInjector {
  void injectMessageRecordingFragment(MessageRecordingFragment messageRecordingFragment);
}
