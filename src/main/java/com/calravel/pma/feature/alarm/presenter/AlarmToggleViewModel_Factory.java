package com.calravel.pma.feature.alarm.presenter;

import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.alarm.interactor.ChangeAlarmTimeUseCase;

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
public final class AlarmToggleViewModel_Factory implements Factory<AlarmToggleViewModel> {
  private final Provider<ChangeAlarmTimeUseCase> changeAlarmTimeProvider;

  private final Provider<AlarmService> alarmServiceProvider;

  public AlarmToggleViewModel_Factory(Provider<ChangeAlarmTimeUseCase> changeAlarmTimeProvider,
      Provider<AlarmService> alarmServiceProvider) {
    this.changeAlarmTimeProvider = changeAlarmTimeProvider;
    this.alarmServiceProvider = alarmServiceProvider;
  }

  @Override
  public AlarmToggleViewModel get() {
    AlarmToggleViewModel instance = newInstance(changeAlarmTimeProvider.get());
    AlarmToggleViewModel_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    return instance;
  }

  public static AlarmToggleViewModel_Factory create(
      Provider<ChangeAlarmTimeUseCase> changeAlarmTimeProvider,
      Provider<AlarmService> alarmServiceProvider) {
    return new AlarmToggleViewModel_Factory(changeAlarmTimeProvider, alarmServiceProvider);
  }

  public static AlarmToggleViewModel newInstance(ChangeAlarmTimeUseCase changeAlarmTime) {
    return new AlarmToggleViewModel(changeAlarmTime);
  }
}
