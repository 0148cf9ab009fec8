package com.calravel.pma.feature.alarm.presenter;

import com.calravel.pma.feature.alarm.data.AlarmService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SleepTimerToggleViewModel_Factory implements Factory<SleepTimerToggleViewModel> {
  private final Provider<AlarmService> alarmServiceProvider;

  public SleepTimerToggleViewModel_Factory(Provider<AlarmService> alarmServiceProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
  }

  @Override
  public SleepTimerToggleViewModel get() {
    SleepTimerToggleViewModel instance = newInstance();
    SleepTimerToggleViewModel_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    return instance;
  }

  public static SleepTimerToggleViewModel_Factory create(
      Provider<AlarmService> alarmServiceProvider) {
    return new SleepTimerToggleViewModel_Factory(alarmServiceProvider);
  }

  public static SleepTimerToggleViewModel newInstance() {
    return new SleepTimerToggleViewModel();
  }
}
