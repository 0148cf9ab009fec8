package com.calravel.pma.feature.main.view.ondemand;

/**
 * Entry point the activity's component implements to inject ProgramDetailsActivity.
 */
public interface ProgramDetailsActivity_GeneratedInjector {
  void injectProgramDetailsActivity(ProgramDetailsActivity programDetailsActivity);
}
