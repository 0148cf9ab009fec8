/*
 * Builds AlarmService for the graph on request: get() takes a Context from the provider and passes
 * it through AlarmModule's provides method.
 */
package com.calravel.pma.feature.alarm.assembly;

import android.content.Context;

import com.calravel.pma.feature.alarm.data.AlarmService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AlarmModule_ProvidesAlarmServiceFactory implements Factory<AlarmService> {
  private final Provider<Context> contextProvider;

  public AlarmModule_ProvidesAlarmServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmService get() {
    return providesAlarmService(contextProvider.get());
  }

  public static AlarmModule_ProvidesAlarmServiceFactory create(Provider<Context> contextProvider) {
    return new AlarmModule_ProvidesAlarmServiceFactory(contextProvider);
  }

  public static AlarmService providesAlarmService(Context context) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so no
    // caller gets a null service.
    return Preconditions.checkNotNullFromProvides(AlarmModule.INSTANCE.providesAlarmService(context));
  }
}
