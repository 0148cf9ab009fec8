package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into SegmentDetailsActivity.
 */
public interface SegmentDetailsActivity_GeneratedInjector {
  /**
   * Called once per activity instance, from Hilt_SegmentDetailsActivity.inject().
   */
  void injectSegmentDetailsActivity(SegmentDetailsActivity segmentDetailsActivity);
}
