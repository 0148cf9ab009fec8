package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into SegmentDetailsRssFragment.
 */
public interface SegmentDetailsRssFragment_GeneratedInjector {
  /**
   * Called once per fragment instance, from Hilt_SegmentDetailsRssFragment.inject().
   */
  void injectSegmentDetailsRssFragment(SegmentDetailsRssFragment segmentDetailsRssFragment);
}
