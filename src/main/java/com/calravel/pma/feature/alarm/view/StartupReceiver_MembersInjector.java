/*
 * Sets StartupReceiver's alarmService field: injectMembers draws an AlarmService from the provider
 * on each call and passes it to the static injectAlarmService, which assigns the field directly.
 */
package com.calravel.pma.feature.alarm.view;

import com.calravel.pma.feature.alarm.data.AlarmService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class StartupReceiver_MembersInjector implements MembersInjector<StartupReceiver> {
  // Held rather than resolved at construction, so the AlarmService is fetched only when
  // injectMembers runs.
  private final Provider<AlarmService> alarmServiceProvider;

  public StartupReceiver_MembersInjector(Provider<AlarmService> alarmServiceProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
  }

  public static MembersInjector<StartupReceiver> create(Provider<AlarmService> alarmServiceProvider) {
    return new StartupReceiver_MembersInjector(alarmServiceProvider);
  }

  @Override
  public void injectMembers(StartupReceiver instance) {
    injectAlarmService(instance, alarmServiceProvider.get());
  }

  public static void injectAlarmService(StartupReceiver instance, AlarmService alarmService) {
    instance.alarmService = alarmService;
  }
}
