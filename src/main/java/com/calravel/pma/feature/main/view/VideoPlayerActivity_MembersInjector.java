/*
 * Fills a VideoPlayerActivity's injectable members from five providers. injectMembers first sets
 * the three dependencies the activity shares with its base class through
 * BaseActivity_MembersInjector, then writes the passport manager and the player straight into the
 * activity's fields. Each provider's get is called once per injectMembers call, so whether the
 * activity receives shared or new instances rests on the providers. The static inject methods can
 * also be called on their own to set a single member.
 */
package com.calravel.pma.feature.main.view;

import com.calravel.app.BaseActivity_MembersInjector;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.player.Player;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VideoPlayerActivity_MembersInjector implements MembersInjector<VideoPlayerActivity> {
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<MetricsModel> metricsModelProvider;

  private final Provider<Model> modelProvider;

  private final Provider<PbsPassportManager> pbsPassportManagerProvider;

  private final Provider<Player> playerProvider;

  /**
   * Only stores the providers; nothing is obtained until injectMembers runs.
   */
  public VideoPlayerActivity_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<MetricsModel> metricsModelProvider, Provider<Model> modelProvider,
      Provider<PbsPassportManager> pbsPassportManagerProvider, Provider<Player> playerProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.metricsModelProvider = metricsModelProvider;
    this.modelProvider = modelProvider;
    this.pbsPassportManagerProvider = pbsPassportManagerProvider;
    this.playerProvider = playerProvider;
  }

  public static MembersInjector<VideoPlayerActivity> create(
      Provider<AlarmService> alarmServiceProvider, Provider<MetricsModel> metricsModelProvider,
      Provider<Model> modelProvider, Provider<PbsPassportManager> pbsPassportManagerProvider,
      Provider<Player> playerProvider) {
    return new VideoPlayerActivity_MembersInjector(alarmServiceProvider, metricsModelProvider, modelProvider, pbsPassportManagerProvider, playerProvider);
  }

  @Override
  public void injectMembers(VideoPlayerActivity instance) {
    BaseActivity_MembersInjector.injectAlarmService(instance, alarmServiceProvider.get());
    BaseActivity_MembersInjector.injectMetricsModel(instance, metricsModelProvider.get());
    BaseActivity_MembersInjector.injectModel(instance, modelProvider.get());
    // Unlike MainActivity's injector, these two members are plain field assignments, so no setter
    // logic runs, and the fields must be reachable from this package.
    injectPbsPassportManager(instance, pbsPassportManagerProvider.get());
    injectPlayer(instance, playerProvider.get());
  }

  public static void injectPbsPassportManager(VideoPlayerActivity instance,
      PbsPassportManager pbsPassportManager) {
    instance.pbsPassportManager = pbsPassportManager;
  }

  /**
   * Overwrites any player already in the field; whatever the provider returned, null included, is
   * stored as is.
   */
  public static void injectPlayer(VideoPlayerActivity instance, Player player) {
    instance.player = player;
  }
}
