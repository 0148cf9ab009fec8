/*
 * Sets AlarmToggleViewModel's injected field alarmService after construction; the view model's
 * factory calls injectAlarmService right after newInstance, so the field is set before the view
 * model is handed out.
 */
package com.calravel.pma.feature.alarm.presenter;

import com.calravel.pma.feature.alarm.data.AlarmService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AlarmToggleViewModel_MembersInjector implements MembersInjector<AlarmToggleViewModel> {
  private final Provider<AlarmService> alarmServiceProvider;

  public AlarmToggleViewModel_MembersInjector(Provider<AlarmService> alarmServiceProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
  }

  public static MembersInjector<AlarmToggleViewModel> create(Provider<AlarmService> alarmServiceProvider) {
    return new AlarmToggleViewModel_MembersInjector(alarmServiceProvider);
  }

  @Override
  public void injectMembers(AlarmToggleViewModel instance) {
    // Calls get() on each injection, so whether instances repeat depends on the provider's scope.
    injectAlarmService(instance, alarmServiceProvider.get());
  }

  public static void injectAlarmService(AlarmToggleViewModel instance, AlarmService alarmService) {
    instance.alarmService = alarmService;
  }
}
