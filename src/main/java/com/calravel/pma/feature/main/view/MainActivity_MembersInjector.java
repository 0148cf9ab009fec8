/*
 * Fills the injectable members of a MainActivity from four providers. injectMembers first sets the
 * three dependencies the activity shares with its base class through BaseActivity_MembersInjector,
 * then hands the PbsSsoApiImpl to the activity's own setter. Each provider's get is called once
 * per injectMembers call, so whether the activity receives shared or new instances depends on the
 * providers. create is a static factory that only forwards to the constructor.
 */
package com.calravel.pma.feature.main.view;

import com.calravel.app.BaseActivity_MembersInjector;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<MetricsModel> metricsModelProvider;

  private final Provider<Model> modelProvider;

  private final Provider<PbsSsoApiImpl> pbsSsoApiImplProvider;

  /**
   * Only stores the providers; no dependency is obtained until injectMembers runs.
   */
  public MainActivity_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider,
      Provider<PbsSsoApiImpl> pbsSsoApiImplProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.metricsModelProvider = metricsModelProvider;
    this.modelProvider = modelProvider;
    this.pbsSsoApiImplProvider = pbsSsoApiImplProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AlarmService> alarmServiceProvider, Provider<MetricsModel> metricsModelProvider,
      Provider<Model> modelProvider, Provider<PbsSsoApiImpl> pbsSsoApiImplProvider) {
    return new MainActivity_MembersInjector(alarmServiceProvider, metricsModelProvider, modelProvider, pbsSsoApiImplProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Base-class members are set first, in the order alarm service, metrics model, model; the
    // activity's own setter is called last.
    BaseActivity_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    BaseActivity_MembersInjector.injectMetricsModel(instance, metricsModelProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, modelProvider.get());
    injectSetPbsSsoApiImpl$app_folkAlleyRelease(instance, pbsSsoApiImplProvider.get());
  }

  /**
   * Being static, it can set this one member without an injector instance; it goes through the
   * activity's setter rather than a field write.
   */
  public static void injectSetPbsSsoApiImpl$app_folkAlleyRelease(MainActivity instance,
      PbsSsoApiImpl pbsSsoApiImpl) {
    instance.setPbsSsoApiImpl$app_folkAlleyRelease(pbsSsoApiImpl);
  }
}
