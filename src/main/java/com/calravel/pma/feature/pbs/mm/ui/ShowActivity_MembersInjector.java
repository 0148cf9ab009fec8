/*
 * Fills the injected fields of a ShowActivity: first the three fields declared by its base
 * activity, through the base injector, and then its own presenter. Each injection asks all four
 * providers again, so it gets whatever the bindings supply at that moment.
 */
package com.calravel.pma.feature.pbs.mm.ui;

import com.calravel.app.BaseActivity_MembersInjector;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowActivity_MembersInjector implements MembersInjector<ShowActivity> {
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<MetricsModel> metricsModelProvider;

  private final Provider<Model> modelProvider;

  private final Provider<ShowScreen.Presenter> mPresenterProvider;

  public ShowActivity_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider,
      Provider<ShowScreen.Presenter> mPresenterProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.metricsModelProvider = metricsModelProvider;
    this.modelProvider = modelProvider;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static MembersInjector<ShowActivity> create(
      Provider<AlarmService> alarmServiceProvider, Provider<MetricsModel> metricsModelProvider,
      Provider<Model> modelProvider, Provider<ShowScreen.Presenter> mPresenterProvider) {
    return new ShowActivity_MembersInjector(alarmServiceProvider, metricsModelProvider, modelProvider, mPresenterProvider);
  }

  @Override
  public void injectMembers(ShowActivity instance) {
    // The base class fields are set before the presenter, the same order the base injector uses.
    BaseActivity_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    BaseActivity_MembersInjector.injectMetricsModel(instance, metricsModelProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, modelProvider.get());
    injectMPresenter(instance, mPresenterProvider.get());
  }

  /**
   * Assigns the field directly, so mPresenter in ShowActivity must not be private.
   */
  public static void injectMPresenter(ShowActivity instance,
      ShowScreen.Presenter mPresenter) {
    instance.mPresenter = mPresenter;
  }
}
