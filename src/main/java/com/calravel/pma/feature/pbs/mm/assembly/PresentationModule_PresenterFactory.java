/*
 * Builds a ShowScreen.Presenter by pulling a View from the injected provider and handing it to the
 * module's presenter(). get() goes through the static presenter() method, which fails with a
 * NullPointerException if the module returns null.
 */
package com.calravel.pma.feature.pbs.mm.assembly;

import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies ShowScreen.Presenter by passing the provided ShowScreen.View to the given PresentationModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class PresentationModule_PresenterFactory implements Factory<ShowScreen.Presenter> {
  private final PresentationModule module;

  private final Provider<ShowScreen.View> viewProvider;

  public PresentationModule_PresenterFactory(PresentationModule module, Provider<ShowScreen.View> viewProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
  }

  @Override
  public ShowScreen.Presenter get() {
    // The module constructs a new ShowPresenter on each call, so every get() here yields a
    // distinct presenter bound to the current view.
    return presenter(module, viewProvider.get());
  }

  public static PresentationModule_PresenterFactory create(PresentationModule module,
      Provider<ShowScreen.View> viewProvider) {
    return new PresentationModule_PresenterFactory(module, viewProvider);
  }

  public static ShowScreen.Presenter presenter(PresentationModule instance, ShowScreen.View view) {
    return Preconditions.checkNotNullFromProvides(instance.presenter(view));
  }
}
