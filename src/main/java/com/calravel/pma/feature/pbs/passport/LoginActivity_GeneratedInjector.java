/*
 * Component entry point through which a LoginActivity receives its injected fields.
 */
package com.calravel.pma.feature.pbs.passport;

public interface LoginActivity_GeneratedInjector {
  void injectLoginActivity(LoginActivity loginActivity);
}
