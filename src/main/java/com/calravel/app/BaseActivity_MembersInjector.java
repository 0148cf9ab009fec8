/*
 * Copies the graph's AlarmService, MetricsModel and Model into BaseActivity. The constructor, or
 * create, takes one provider per field, and injectMembers asks each provider for a value and
 * passes it to the matching static setter, which assigns the field.
 */
package com.calravel.app;

import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.feature.alarm.data.AlarmService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills BaseActivity's three injected fields; subclass injectors call the static setters.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<MetricsModel> metricsModelProvider;

  private final Provider<Model> modelProvider;

  public BaseActivity_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.metricsModelProvider = metricsModelProvider;
    this.modelProvider = modelProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider) {
    return new BaseActivity_MembersInjector(alarmServiceProvider, metricsModelProvider, modelProvider);
  }

  /**
   * Each call takes new values from the providers, so whether two activities share an instance
   * depends on how those providers are scoped. The fields are set in the order alarm service,
   * metrics model, model.
   */
  @Override
  public void injectMembers(BaseActivity instance) {
    injectAlarmService(instance, alarmServiceProvider.get());
    injectMetricsModel(instance, metricsModelProvider.get());
    injectModel(instance, modelProvider.get());
  }

  /**
   * The setters assign the field directly. This compiles because the fields are package-private
   * and this class sits in BaseActivity's package.
   */
  public static void injectAlarmService(BaseActivity instance, AlarmService alarmService) {
    instance.alarmService = alarmService;
  }

  public static void injectMetricsModel(BaseActivity instance, MetricsModel metricsModel) {
    instance.metricsModel = metricsModel;
  }

  public static void injectModel(BaseActivity instance, Model model) {
    instance.model = model;
  }
}
