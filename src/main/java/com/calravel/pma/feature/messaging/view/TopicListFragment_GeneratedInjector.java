/*
 * Declares the injection entry point for TopicListFragment in the fragment component;
 * Hilt_TopicListFragment casts the component to this type to inject.
 */
package com.calravel.pma.feature.messaging.view;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = TopicListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public interface TopicListFragment_GeneratedInjector {
  void injectTopicListFragment(TopicListFragment topicListFragment);
}
