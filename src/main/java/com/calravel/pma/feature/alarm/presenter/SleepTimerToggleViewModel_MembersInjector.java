/*
 * Fills the alarmService field of a SleepTimerToggleViewModel: injectMembers asks the provider for
 * an AlarmService each time it runs and hands it to the static injectAlarmService.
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
public final class SleepTimerToggleViewModel_MembersInjector implements MembersInjector<SleepTimerToggleViewModel> {
  private final Provider<AlarmService> alarmServiceProvider;

  public SleepTimerToggleViewModel_MembersInjector(Provider<AlarmService> alarmServiceProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
  }

  public static MembersInjector<SleepTimerToggleViewModel> create(Provider<AlarmService> alarmServiceProvider) {
    return new SleepTimerToggleViewModel_MembersInjector(alarmServiceProvider);
  }

  @Override
  public void injectMembers(SleepTimerToggleViewModel instance) {
    injectAlarmService(instance, alarmServiceProvider.get());
  }

  // Writes the field directly, so the field must be visible to this package; it can also be called
  // on its own with any AlarmService.
  public static void injectAlarmService(SleepTimerToggleViewModel instance, AlarmService alarmService) {
    instance.alarmService = alarmService;
  }
}
