package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into WebActivity.
 */
public interface WebActivity_GeneratedInjector {
  /**
   * Fills the given WebActivity's injectable fields from the component's bindings.
   */
  void injectWebActivity(WebActivity webActivity);
}
