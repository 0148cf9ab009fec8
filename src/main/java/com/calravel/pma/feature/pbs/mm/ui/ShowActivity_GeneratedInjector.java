package com.calravel.pma.feature.pbs.mm.ui;

/**
 * Entry point the activity's component implements to inject ShowActivity.
 */
public interface ShowActivity_GeneratedInjector {
  /**
   * Called once per activity, from Hilt_ShowActivity.inject().
   */
  void injectShowActivity(ShowActivity showActivity);
}
