/*
 * Dagger factory that creates a CountSegmentShareMenuOptions from a Context supplied by its
 * provider, building a new instance on every get() call.
 */
package com.calravel.pma.feature.main.interactor;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CountSegmentShareMenuOptions_Factory implements Factory<CountSegmentShareMenuOptions> {
  private final Provider<Context> contextProvider;

  public CountSegmentShareMenuOptions_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CountSegmentShareMenuOptions get() {
    return newInstance(contextProvider.get());
  }

  public static CountSegmentShareMenuOptions_Factory create(Provider<Context> contextProvider) {
    return new CountSegmentShareMenuOptions_Factory(contextProvider);
  }

  /**
   * Static helper for component code that already holds a Context; it applies no null check.
   */
  public static CountSegmentShareMenuOptions newInstance(Context context) {
    return new CountSegmentShareMenuOptions(context);
  }
}
