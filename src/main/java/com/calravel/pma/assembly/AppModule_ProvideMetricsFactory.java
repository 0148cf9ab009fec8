package com.calravel.pma.assembly;

import android.content.Context;

import com.calravel.model.MetricsModel;

import dagger.internal.Preconditions;

/**
 * Dagger factory for AppModule's MetricsModel binding: the graph calls its static method.
 */
public final class AppModule_ProvideMetricsFactory {
  /**
   * Only the static provider method is used; never instantiated.
   */
  private AppModule_ProvideMetricsFactory() {
  }

  /**
   * A null MetricsModel from the module is rejected with a NullPointerException.
   */
  public static MetricsModel provideMetrics(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideMetrics(context));
  }
}
