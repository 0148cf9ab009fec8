package com.calravel.pma.feature.main.view.live;

/**
 * Entry point through which the component injects fields into LiveFragment.
 */
public interface LiveFragment_GeneratedInjector {
  /**
   * Fills the given LiveFragment's injectable fields from the component's bindings.
   */
  void injectLiveFragment(LiveFragment liveFragment);
}
