/*
 * Builds a ShowScreen.View by pulling a ShowActivity from the injected provider and passing it to
 * the module's view(). get() goes through the static view() method, which fails with a
 * NullPointerException if the module returns null.
 */
package com.calravel.pma.feature.pbs.mm.assembly;

import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ShowScreen.View by passing the provided ShowActivity to the given PresentationModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PresentationModule_ViewFactory implements Factory<ShowScreen.View> {
  private final PresentationModule module;

  private final Provider<ShowActivity> activityProvider;

  public PresentationModule_ViewFactory(PresentationModule module, Provider<ShowActivity> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public ShowScreen.View get() {
    // The module returns the activity itself as the View, so the view and the activity are one
    // object.
    return view(module, activityProvider.get());
  }

  public static PresentationModule_ViewFactory create(PresentationModule module,
      Provider<ShowActivity> activityProvider) {
    return new PresentationModule_ViewFactory(module, activityProvider);
  }

  public static ShowScreen.View view(PresentationModule instance, ShowActivity activity) {
    return Preconditions.checkNotNullFromProvides(instance.view(activity));
  }
}
