/*
 * Builds a ShowActivity by pulling an Activity from the injected provider and passing it to the
 * module's activity(). get() goes through the static activity() method, which fails with a
 * NullPointerException if the module returns null.
 */
package com.calravel.pma.feature.pbs.mm.assembly;

import android.app.Activity;

import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ShowActivity by passing the provided Activity to the given PresentationModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PresentationModule_ActivityFactory implements Factory<ShowActivity> {
  private final PresentationModule module;

  private final Provider<Activity> activityProvider;

  public PresentationModule_ActivityFactory(PresentationModule module, Provider<Activity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ShowActivity get() {
    // The provider is asked anew on every get(), so each result reflects the Activity the provider
    // currently supplies.
    return activity(module, activityProvider.get());
  }

  public static PresentationModule_ActivityFactory create(PresentationModule module,
      Provider<Activity> activityProvider) {
    return new PresentationModule_ActivityFactory(module, activityProvider);
  }

  // The module casts the Activity with "as ShowActivity", so any other Activity type ends in a
  // ClassCastException here.
  public static ShowActivity activity(PresentationModule instance, Activity activity) {
    return Preconditions.checkNotNullFromProvides(instance.activity(activity));
  }
}
