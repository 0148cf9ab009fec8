package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into WebFragment.
 */
public interface WebFragment_GeneratedInjector {
  /**
   * Fills the given WebFragment's injectable fields from the component's bindings.
   */
  void injectWebFragment(WebFragment webFragment);
}
