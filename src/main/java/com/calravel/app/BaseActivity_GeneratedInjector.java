package com.calravel.app;

/**
 * Entry point the activity's component implements to inject BaseActivity.
 */
public interface BaseActivity_GeneratedInjector {
  /**
   * Called from Hilt_BaseActivity.inject, at most once per activity instance.
   */
  void injectBaseActivity(BaseActivity baseActivity);
}
