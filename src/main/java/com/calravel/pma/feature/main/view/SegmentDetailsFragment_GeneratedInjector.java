package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into SegmentDetailsFragment.
 */
public interface SegmentDetailsFragment_GeneratedInjector {
  /**
   * Called once per fragment instance, from Hilt_SegmentDetailsFragment.inject().
   */
  void injectSegmentDetailsFragment(SegmentDetailsFragment segmentDetailsFragment);
}
