package com.calravel.pma.feature.main.view;

/**
 * Entry point through which the component injects fields into AccountSettingsFragment.
 */
public interface AccountSettingsFragment_GeneratedInjector {
  void injectAccountSettingsFragment(AccountSettingsFragment accountSettingsFragment);
}
