/*
 * Builds SegmentDetailsViewModel for Dagger from two providers. The constructor and create only
 * store the providers, so no dependency is resolved until get. get resolves the arguments provider
 * and the share-option counter, in that order, and passes them to newInstance, which calls the
 * constructor with the same order.
 */
package com.calravel.pma.feature.main.presenter;

import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SegmentDetailsViewModel_Factory implements Factory<SegmentDetailsViewModel> {
  /**
   * A Provider of an ArgumentsProvider: the view model receives the ArgumentsProvider itself, not
   * resolved Arguments, and reads its arguments through it.
   */
  private final Provider<ArgumentsProvider<SegmentDetailsViewModel.Arguments>> argumentsProvider;

  private final Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider;

  public SegmentDetailsViewModel_Factory(
      Provider<ArgumentsProvider<SegmentDetailsViewModel.Arguments>> argumentsProvider,
      Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider) {
    this.argumentsProvider = argumentsProvider;
    this.countSegmentShareMenuOptionsProvider = countSegmentShareMenuOptionsProvider;
  }

  @Override
  public SegmentDetailsViewModel get() {
    // Both providers are queried on every call, so each get builds a new view model from whatever
    // the providers return at that moment.
    return newInstance(argumentsProvider.get(), countSegmentShareMenuOptionsProvider.get());
  }

  public static SegmentDetailsViewModel_Factory create(
      Provider<ArgumentsProvider<SegmentDetailsViewModel.Arguments>> argumentsProvider,
      Provider<CountSegmentShareMenuOptions> countSegmentShareMenuOptionsProvider) {
    return new SegmentDetailsViewModel_Factory(argumentsProvider, countSegmentShareMenuOptionsProvider);
  }

  public static SegmentDetailsViewModel newInstance(
      ArgumentsProvider<SegmentDetailsViewModel.Arguments> argumentsProvider,
      CountSegmentShareMenuOptions countSegmentShareMenuOptions) {
    return new SegmentDetailsViewModel(argumentsProvider, countSegmentShareMenuOptions);
  }
}
