package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into MainActivity.
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Called once per activity instance, from Hilt_MainActivity.inject().
   */
  void injectMainActivity(MainActivity mainActivity);
}
