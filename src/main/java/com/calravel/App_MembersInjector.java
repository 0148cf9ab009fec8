/*
 * Fills the seventeen dependency fields of an existing App instance from Dagger providers. The
 * constructor or create stores one Provider per field without calling it. injectMembers then asks
 * each provider for a value in a fixed order and passes it to a matching static setter, which
 * assigns the App field directly. The setters are public and static, so a single field can also be
 * set without the providers.
 */
package com.calravel;

import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.core.assembly.AppInitializer;
import com.calravel.pma.core.navigation.AppNavigation;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.nowplaying.data.NpService;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.service.MediaSessionHelper;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.initialization.Initialization;
import com.calravel.service.StationsCacheService;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class App_MembersInjector implements MembersInjector<App> {
  // Each field holds a Provider, not a value. A value is fetched on every injectMembers call, so
  // the scope of each binding decides whether repeated injections share one instance.
  private final Provider<AlarmService> alarmServiceProvider;

  private final Provider<AppUidProvider> appUidProvider;

  private final Provider<Model> mModelProvider;

  private final Provider<CacheDatabase> mCacheDbProvider;

  private final Provider<CloudMessaging> cloudMessagingProvider;

  private final Provider<NowPlayingService> nowPlayingProvider;

  private final Provider<Player> playerProvider;

  private final Provider<SettingsProvider> settingsProvider;

  private final Provider<StationService> stationServiceProvider;

  private final Provider<MediaSessionHelper> mediaSessionHelperProvider;

  private final Provider<AppNavigation> navigationProvider;

  private final Provider<UnderwritingManager> underwritingManagerProvider;

  private final Provider<Initialization> initializationProvider;

  private final Provider<NpService> npServiceProvider;

  private final Provider<MetricsModel> mMetricProvider;

  private final Provider<StationsCacheService> stationCacheServiceProvider;

  private final Provider<AppInitializer> appInitializerProvider;

  // Stores the providers only, so no dependency is created until injectMembers runs. Every
  // parameter is a Provider of a different type, so swapped arguments fail to compile and never
  // produce a wrong pairing.
  public App_MembersInjector(Provider<AlarmService> alarmServiceProvider,
      Provider<AppUidProvider> appUidProvider, Provider<Model> mModelProvider,
      Provider<CacheDatabase> mCacheDbProvider, Provider<CloudMessaging> cloudMessagingProvider,
      Provider<NowPlayingService> nowPlayingProvider, Provider<Player> playerProvider,
      Provider<SettingsProvider> settingsProvider,
      Provider<StationService> stationServiceProvider,
      Provider<MediaSessionHelper> mediaSessionHelperProvider,
      Provider<AppNavigation> navigationProvider,
      Provider<UnderwritingManager> underwritingManagerProvider,
      Provider<Initialization> initializationProvider, Provider<NpService> npServiceProvider,
      Provider<MetricsModel> mMetricProvider,
      Provider<StationsCacheService> stationCacheServiceProvider,
      Provider<AppInitializer> appInitializerProvider) {
    this.alarmServiceProvider = alarmServiceProvider;
    this.appUidProvider = appUidProvider;
    this.mModelProvider = mModelProvider;
    this.mCacheDbProvider = mCacheDbProvider;
    this.cloudMessagingProvider = cloudMessagingProvider;
    this.nowPlayingProvider = nowPlayingProvider;
    this.playerProvider = playerProvider;
    this.settingsProvider = settingsProvider;
    this.stationServiceProvider = stationServiceProvider;
    this.mediaSessionHelperProvider = mediaSessionHelperProvider;
    this.navigationProvider = navigationProvider;
    this.underwritingManagerProvider = underwritingManagerProvider;
    this.initializationProvider = initializationProvider;
    this.npServiceProvider = npServiceProvider;
    this.mMetricProvider = mMetricProvider;
    this.stationCacheServiceProvider = stationCacheServiceProvider;
    this.appInitializerProvider = appInitializerProvider;
  }

  // Static factory with the same parameters as the constructor, so callers can get an injector
  // without naming this class's constructor.
  public static MembersInjector<App> create(Provider<AlarmService> alarmServiceProvider,
      Provider<AppUidProvider> appUidProvider, Provider<Model> mModelProvider,
      Provider<CacheDatabase> mCacheDbProvider, Provider<CloudMessaging> cloudMessagingProvider,
      Provider<NowPlayingService> nowPlayingProvider, Provider<Player> playerProvider,
      Provider<SettingsProvider> settingsProvider,
      Provider<StationService> stationServiceProvider,
      Provider<MediaSessionHelper> mediaSessionHelperProvider,
      Provider<AppNavigation> navigationProvider,
      Provider<UnderwritingManager> underwritingManagerProvider,
      Provider<Initialization> initializationProvider, Provider<NpService> npServiceProvider,
      Provider<MetricsModel> mMetricProvider,
      Provider<StationsCacheService> stationCacheServiceProvider,
      Provider<AppInitializer> appInitializerProvider) {
    return new App_MembersInjector(alarmServiceProvider, appUidProvider, mModelProvider, mCacheDbProvider, cloudMessagingProvider, nowPlayingProvider, playerProvider, settingsProvider, stationServiceProvider, mediaSessionHelperProvider, navigationProvider, underwritingManagerProvider, initializationProvider, npServiceProvider, mMetricProvider, stationCacheServiceProvider, appInitializerProvider);
  }

  // Resolves and assigns the fields one at a time. If a provider throws, injection stops there.
  // For example, if the fifth get() fails, the first four fields are already set and the remaining
  // thirteen keep their previous values.
  @Override
  public void injectMembers(App instance) {
    // The order of these calls is the order in which dependencies are created. A provider that
    // builds its value from another binding may create that value earlier than this list suggests.
    injectAlarmService(instance, alarmServiceProvider.get());
    injectAppUidProvider(instance, appUidProvider.get());
    injectMModel(instance, mModelProvider.get());
    injectMCacheDb(instance, mCacheDbProvider.get());
    injectCloudMessaging(instance, cloudMessagingProvider.get());
    injectNowPlaying(instance, nowPlayingProvider.get());
    injectPlayer(instance, playerProvider.get());
    injectSettingsProvider(instance, settingsProvider.get());
    injectStationService(instance, stationServiceProvider.get());
    injectMediaSessionHelper(instance, mediaSessionHelperProvider.get());
    injectNavigation(instance, navigationProvider.get());
    injectUnderwritingManager(instance, underwritingManagerProvider.get());
    injectInitialization(instance, initializationProvider.get());
    injectNpService(instance, npServiceProvider.get());
    injectMMetric(instance, mMetricProvider.get());
    injectStationCacheService(instance, stationCacheServiceProvider.get());
    injectAppInitializer(instance, appInitializerProvider.get());
  }

  // Assigns the value as given, null included, and does no checks. Each setter below follows the
  // same pattern for its own field.
  public static void injectAlarmService(App instance, AlarmService alarmService) {
    instance.alarmService = alarmService;
  }

  public static void injectAppUidProvider(App instance, AppUidProvider appUidProvider) {
    instance.appUidProvider = appUidProvider;
  }

  public static void injectMModel(App instance, Model mModel) {
    instance.mModel = mModel;
  }

  public static void injectMCacheDb(App instance, CacheDatabase mCacheDb) {
    instance.mCacheDb = mCacheDb;
  }

  public static void injectCloudMessaging(App instance, CloudMessaging cloudMessaging) {
    instance.cloudMessaging = cloudMessaging;
  }

  public static void injectNowPlaying(App instance, NowPlayingService nowPlaying) {
    instance.nowPlaying = nowPlaying;
  }

  public static void injectPlayer(App instance, Player player) {
    instance.player = player;
  }

  public static void injectSettingsProvider(App instance, SettingsProvider settingsProvider) {
    instance.settingsProvider = settingsProvider;
  }

  public static void injectStationService(App instance, StationService stationService) {
    instance.stationService = stationService;
  }

  public static void injectMediaSessionHelper(App instance,
      MediaSessionHelper mediaSessionHelper) {
    instance.mediaSessionHelper = mediaSessionHelper;
  }

  public static void injectNavigation(App instance, AppNavigation navigation) {
    instance.navigation = navigation;
  }

  public static void injectUnderwritingManager(App instance,
      UnderwritingManager underwritingManager) {
    instance.underwritingManager = underwritingManager;
  }

  public static void injectInitialization(App instance, Initialization initialization) {
    instance.initialization = initialization;
  }

  public static void injectNpService(App instance, NpService npService) {
    instance.npService = npService;
  }

  public static void injectMMetric(App instance, MetricsModel mMetric) {
    instance.mMetric = mMetric;
  }

  public static void injectStationCacheService(App instance,
      StationsCacheService stationCacheService) {
    instance.stationCacheService = stationCacheService;
  }

  // Last field assigned, so when any earlier provider fails, appInitializer is left unset.
  public static void injectAppInitializer(App instance, AppInitializer appInitializer) {
    instance.appInitializer = appInitializer;
  }
}
