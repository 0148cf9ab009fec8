package com.calravel.pma.feature.main.view;

/**
 * Entry point the activity's component implements to inject VideoPlayerActivity.
 */
public interface VideoPlayerActivity_GeneratedInjector {
  /**
   * Fills the given activity's injectable fields from the component's bindings.
   */
  void injectVideoPlayerActivity(VideoPlayerActivity videoPlayerActivity);
}
