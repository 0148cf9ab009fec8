/*
 * Wires the application's object graph for Dagger Hilt. A builder produces the singleton
 * component, which hands out builders for the activity-retained, activity, fragment, view,
 * ViewModel and service components; each child keeps references to its parent components so it can
 * draw on their providers. Objects are created on demand by per-component SwitchingProvider
 * classes, which map an integer id to one constructor or module call. Wrapping a provider in
 * DoubleCheck caches its first result, which is how singletons are shared. Activities, services,
 * the App and ViewModels get their fields from those cached instances, while use cases built by
 * private helper methods are new on every call.
 */
package com.calravel;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.app.BaseActivity;
import com.calravel.app.BaseActivity_MembersInjector;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.messaging.MessagingService;
import com.calravel.messaging.MessagingService_MembersInjector;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.assembly.AppModule_ProvideAppDatabaseFactory;
import com.calravel.pma.assembly.AppModule_ProvideAppInitializerFactory;
import com.calravel.pma.assembly.AppModule_ProvideAppNavigationFactory;
import com.calravel.pma.assembly.AppModule_ProvideCacheDatabaseFactory;
import com.calravel.pma.assembly.AppModule_ProvideCacheRecordDaoFactory;
import com.calravel.pma.assembly.AppModule_ProvideCloudMessagingFactory;
import com.calravel.pma.assembly.AppModule_ProvideFirebaseMessagingFactory;
import com.calravel.pma.assembly.AppModule_ProvideMetricsFactory;
import com.calravel.pma.assembly.AppModule_ProvideModelFactory;
import com.calravel.pma.assembly.AppModule_ProvideNowPlayingServiceFactory;
import com.calravel.pma.assembly.AppModule_ProvideNpServiceFactory;
import com.calravel.pma.assembly.AppModule_ProvidePlayerFactory;
import com.calravel.pma.assembly.AppModule_ProvideRbmApiFactory;
import com.calravel.pma.assembly.AppModule_ProvideRbmWebApiFactory;
import com.calravel.pma.assembly.AppModule_ProvideRegistrationModelImplFactory;
import com.calravel.pma.assembly.AppModule_ProvideSettingsProviderFactory;
import com.calravel.pma.assembly.AppModule_ProvideStartupHookSetFactory;
import com.calravel.pma.assembly.AppModule_ProvideStationServiceFactory;
import com.calravel.pma.assembly.AppModule_ProvideStationsCacheServiceFactory;
import com.calravel.pma.assembly.AppModule_ProvideUidProviderFactory;
import com.calravel.pma.assembly.AppModule_ProvideUnderwritingManagerFactory;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.core.assembly.AppInitializer;
import com.calravel.pma.core.assembly.StartupHook;
import com.calravel.pma.core.navigation.AppNavigation;
import com.calravel.pma.core.navigation.NavigationHandler;
import com.calravel.pma.core.navigation.NavigationRequest;
import com.calravel.pma.core.network.model.HttpClient;
import com.calravel.pma.core.remotefilestorage.GoogleCloudFileStorage;
import com.calravel.pma.core.remotefilestorage.RemoteFileStorage;
import com.calravel.pma.feature.alarm.assembly.AlarmModule_ProvidesAlarmServiceFactory;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.alarm.interactor.ChangeAlarmTimeUseCase;
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel;
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel_Factory;
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel_HiltModules;
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel_MembersInjector;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel_Factory;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel_HiltModules;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel_MembersInjector;
import com.calravel.pma.feature.alarm.view.AlarmFragment;
import com.calravel.pma.feature.alarm.view.AlarmToggleFragment;
import com.calravel.pma.feature.alarm.view.SleepTimerToggleFragment;
import com.calravel.pma.feature.alarm.view.StartupReceiver;
import com.calravel.pma.feature.alarm.view.StartupReceiver_MembersInjector;
import com.calravel.pma.feature.main.assembly.MainModule;
import com.calravel.pma.feature.main.assembly.MainModule_RemoteFileStorageAccountDeletionFactory;
import com.calravel.pma.feature.main.assembly.MainModule_RemoteFileStorageRecordingsUploadFactory;
import com.calravel.pma.feature.main.data.AccountDeletionGoogleCloudFileStorageConfig;
import com.calravel.pma.feature.main.data.ConfigurationProvider;
import com.calravel.pma.feature.main.data.MessageRecordingGoogleCloudFileStorageConfig;
import com.calravel.pma.feature.main.data.SelectedChannelIdMem;
import com.calravel.pma.feature.main.enitity.AccountDeletionManager;
import com.calravel.pma.feature.main.gateway.AccountDeletionManagerImpl;
import com.calravel.pma.feature.main.interactor.AccountCheckDeletionStillProcessingUseCase;
import com.calravel.pma.feature.main.interactor.AccountDeleteUseCase;
import com.calravel.pma.feature.main.interactor.AccountGetCredentialsUseCase;
import com.calravel.pma.feature.main.interactor.AccountLogoutUseCase;
import com.calravel.pma.feature.main.interactor.CheckNotificationStatusUseCase;
import com.calravel.pma.feature.main.interactor.ConfigurationRepo;
import com.calravel.pma.feature.main.interactor.CountSegmentShareMenuOptions;
import com.calravel.pma.feature.main.interactor.InformUserAboutTopicChangesUseCase;
import com.calravel.pma.feature.main.interactor.OnApplicationLaunchHook;
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo;
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel;
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.ArgumentsProvider;
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel;
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.MainActivityViewModel;
import com.calravel.pma.feature.main.presenter.MainActivityViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel;
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel;
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel;
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel_HiltModules;
import com.calravel.pma.feature.main.view.AccountSettingsFragment;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.MainActivity_MembersInjector;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.main.view.SegmentDetailsFragment;
import com.calravel.pma.feature.main.view.SegmentDetailsRssFragment;
import com.calravel.pma.feature.main.view.VideoPlayerActivity;
import com.calravel.pma.feature.main.view.VideoPlayerActivity_MembersInjector;
import com.calravel.pma.feature.main.view.WebActivity;
import com.calravel.pma.feature.main.view.WebFragment;
import com.calravel.pma.feature.main.view.live.LiveFragment;
import com.calravel.pma.feature.main.view.ondemand.ProgramDetailsActivity;
import com.calravel.pma.feature.messagerecording.logic.UploadRecordUseCase;
import com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel;
import com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel_HiltModules;
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment;
import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.interactor.TopicInteractor;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel_HiltModules;
import com.calravel.pma.feature.messaging.view.TopicListFragment;
import com.calravel.pma.feature.nowplaying.data.NpService;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.pbs.auth.SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory;
import com.calravel.pma.feature.pbs.auth.SingletonScopeProviders_ProvideHttpClientFactory;
import com.calravel.pma.feature.pbs.auth.data.PbsAuthFeatureConfiguration;
import com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl;
import com.calravel.pma.feature.pbs.auth.data.PbsUserProfileApiImpl;
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi;
import com.calravel.pma.feature.pbs.auth.logic.PbsLoginUseCase;
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase;
import com.calravel.pma.feature.pbs.mm.assembly.PresentationModule;
import com.calravel.pma.feature.pbs.mm.assembly.PresentationModule_ActivityFactory;
import com.calravel.pma.feature.pbs.mm.assembly.PresentationModule_PresenterFactory;
import com.calravel.pma.feature.pbs.mm.assembly.PresentationModule_ViewFactory;
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity_MembersInjector;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.passport.LoginActivity_MembersInjector;
import com.calravel.pma.feature.pbs.passport.PbsAuthCfgProvider_ProvidePbsAuthConfFactory;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl;
import com.calravel.pma.feature.pbs.passport.assembly.PbsManagerModule_MvaultFactory;
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl;
import com.calravel.pma.feature.pbs.passport.logic.CheckMvaultUseCase;
import com.calravel.pma.feature.pbs.passport.logic.CheckPassportEveryDayUseCase;
import com.calravel.pma.feature.pbs.passport.logic.UpgradeToPidUseCase;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage;
import com.calravel.pma.feature.player.interactor.ChangeLivePlayerUseCase;
import com.calravel.pma.feature.player.interactor.LivePlayerFactoryTypeGateway;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel_HiltModules;
import com.calravel.pma.feature.player.service.MediaSessionHelperProvider;
import com.calravel.pma.feature.player.service.MediaSessionHelperProvider_ProvideMediaServiceHelperFactory;
import com.calravel.pma.feature.player.service.media1.ForegroundService;
import com.calravel.pma.feature.player.service.media1.ForegroundService_MembersInjector;
import com.calravel.pma.feature.player.service.media1.MediaService;
import com.calravel.pma.feature.player.service.media1.MediaService_MembersInjector;
import com.calravel.pma.feature.player.service.media1.MediaSessionHelperForMedia1;
import com.calravel.pma.feature.player.service.media1.MediaSessionHelperForMedia1_Factory;
import com.calravel.pma.feature.player.service.media1.MediaSessionHelper_Factory;
import com.calravel.pma.feature.player.service.media3.MediaSessionHelper;
import com.calravel.pma.feature.player.view.ExperimentalFragment;
import com.calravel.pma.feature.player.view.PlayerControlFragment;
import com.calravel.pma.feature.player.view.PmaMediaNotificationManager;
import com.calravel.pma.feature.player.view.SeekBarFragment;
import com.calravel.pma.feature.registration.entity.RegistrationModelImpl;
import com.calravel.pma.feature.registration.interactor.InteractorImpl;
import com.calravel.pma.feature.registration.presenter.RegistrationViewModel;
import com.calravel.pma.feature.registration.presenter.RegistrationViewModel_HiltModules;
import com.calravel.pma.feature.registration.view.RegistrationActivity;
import com.calravel.pma.feature.share.presenter.ShareLiveNavigationRequest;
import com.calravel.pma.feature.share.presenter.ShareSegmentNavigationRequest;
import com.calravel.pma.feature.share.presenter.ShareVideoNavigationRequest;
import com.calravel.pma.feature.share.view.ShareLiveNavigationHandler;
import com.calravel.pma.feature.share.view.ShareLiveNavigationHandler_Factory;
import com.calravel.pma.feature.share.view.ShareSegmentNavigationHandler;
import com.calravel.pma.feature.share.view.ShareVideoNavigationHandler;
import com.calravel.pma.feature.share.view.ShareVideoNavigationHandler_Factory;
import com.calravel.pma.feature.underwriting.interactor.SendAnalyticOnPrerollUseCase;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.app.cache.CacheRecordDao;
import com.calravel.pra.initialization.Initialization;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.api.RbmWebApi;
import com.calravel.service.StationsCacheService;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Optional;

import java.util.Map;
import java.util.Set;

/**
 * Holds every component implementation as a nested class. The private constructor means builder()
 * is the only way in.
 */
public final class DaggerApp_HiltComponents_SingletonC {
  private DaggerApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a new Builder on each call. Two builders yield two independent graphs, each with its
   * own set of singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the three modules the singleton graph uses. Only ApplicationContextModule is
   * mandatory; build() creates default MainModule and MediaSessionHelperProvider instances when
   * they were not supplied.
   */
  public static final class Builder {
    /**
     * Source of the application Context, which is passed to most singleton factories and to
     * several use cases and ViewModels below.
     */
    private ApplicationContextModule applicationContextModule;

    private MainModule mainModule;

    private MediaSessionHelperProvider mediaSessionHelperProvider;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull rejects a null module at once with a NullPointerException, so a bad argument
      // fails at this call rather than later in build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * A MainModule passed here is the one used later by SwitchingProvider cases 29, 35, 40 and 41
     * of the singleton component.
     */
    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }

    /**
     * Replaces the default module whose method builds the service-level MediaSessionHelper in case
     * 20.
     */
    public Builder mediaSessionHelperProvider(MediaSessionHelperProvider mediaSessionHelperProvider) {
      this.mediaSessionHelperProvider = Preconditions.checkNotNull(mediaSessionHelperProvider);
      return this;
    }

    public App_HiltComponents.SingletonC build() {
      // Throws if applicationContextModule() was never called. There is no default here, because
      // the Context can only come from the caller.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // A default is built only when mainModule() was not called, so a module supplied earlier is
      // never overwritten.
      if (mainModule == null) {
        this.mainModule = new MainModule();
      }
      if (mediaSessionHelperProvider == null) {
        this.mediaSessionHelperProvider = new MediaSessionHelperProvider();
      }
      // The modules are passed in the order the SingletonCImpl constructor expects; that
      // constructor then runs initialize to wire every provider field.
      return new SingletonCImpl(applicationContextModule, mainModule, mediaSessionHelperProvider);
    }
  }

  /**
   * Per-activity component. It injects the activity classes listed below and hands out fragment,
   * view and ViewModel builders. Its own PresentationModule and Activity are used only by the
   * ShowActivity presenter chain; every other injected value comes from singleton providers.
   */
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    /**
     * Self reference passed to child builders, so fragment and view components can reach this
     * component's methods.
     */
    private final ActivityCImpl activityCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final PresentationModule presentationModule;

    private final Activity activity;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, PresentationModule presentationModule,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.presentationModule = presentationModule;
      this.activity = activityParam;


    }

    /**
     * Each public inject method forwards to a private method with a 2 suffix that returns the
     * instance. The return value is not used here.
     */
    @Override
    public void injectBaseActivity(BaseActivity baseActivity) {
      injectBaseActivity2(baseActivity);
    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectSegmentDetailsActivity(SegmentDetailsActivity segmentDetailsActivity) {
      injectSegmentDetailsActivity2(segmentDetailsActivity);
    }

    @Override
    public void injectVideoPlayerActivity(VideoPlayerActivity videoPlayerActivity) {
      injectVideoPlayerActivity2(videoPlayerActivity);
    }

    @Override
    public void injectWebActivity(WebActivity webActivity) {
      injectWebActivity2(webActivity);
    }

    @Override
    public void injectProgramDetailsActivity(ProgramDetailsActivity programDetailsActivity) {
      injectProgramDetailsActivity2(programDetailsActivity);
    }

    @Override
    public void injectShowActivity(ShowActivity showActivity) {
      injectShowActivity2(showActivity);
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
      injectLoginActivity2(loginActivity);
    }

    @Override
    public void injectRegistrationActivity(RegistrationActivity registrationActivity) {
      injectRegistrationActivity2(registrationActivity);
    }

    /**
     * Pairs the ViewModel key map with a new ViewModelCBuilder bound to this activity's singleton
     * and retained components. ViewModels created for this activity or its fragments therefore
     * draw from the same ActivityRetainedCImpl. A new factory object is returned on every call.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Map of 15 entries keyed by fully qualified class-name strings from LazyClassKeyProvider.
      // LazyClassKeyMap matches a Class lookup by its name, so building the map does not need the
      // ViewModel classes as literals. Each value is the Boolean returned by that ViewModel's
      // KeyModule. Adding a ViewModel needs an entry here and one under the same string in
      // ViewModelCImpl.getHiltViewModelMap.
      return LazyClassKeyMap.<Boolean>of(ImmutableMap.<String, Boolean>builderWithExpectedSize(15).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_AccountSettingsViewModel, AccountSettingsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel, AlarmToggleViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_ExperimentalViewModel, ExperimentalViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_LiveFragmentViewModel, LiveFragmentViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_MainActivityViewModel, MainActivityViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel, MessageRecordingViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_PlayerControlViewModel, PlayerControlViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_PledgeIconViewModel, PledgeIconViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_registration_presenter_RegistrationViewModel, RegistrationViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_SeekBarViewModel, SeekBarViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel, SegmentDetailsActivityViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel, SegmentDetailsRssViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel, SegmentDetailsViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel, SleepTimerToggleViewModel_HiltModules.KeyModule.provide()).put(LazyClassKeyProvider.com_calravel_pma_feature_messaging_presenter_TopicListViewModel, TopicListViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns an unconfigured builder. The caller must set both savedStateHandle and
      // viewModelLifecycle before build(), which checks each of them.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // The fragment builder carries this activity component, so FragmentCImpl can reuse its
      // ViewModel factory.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      // The view builder gets the same three ancestors as the fragment builder, but no fragment.
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Asks PresentationModule for the ShowActivity form of the stored Activity. The result is not
     * cached, so every call goes back to the module.
     */
    private ShowActivity showActivity() {
      return PresentationModule_ActivityFactory.activity(presentationModule, activity);
    }

    /**
     * Sets the three BaseActivity fields first and the presenter last. presenter() calls view(),
     * which calls showActivity(), so one injection produces one presenter bound to one view
     * derived from this activity.
     */
    private ShowActivity injectShowActivity2(ShowActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      // The presenter is not cached, so each call of injectShowActivity builds and sets a new
      // presenter chain.
      ShowActivity_MembersInjector.injectMPresenter(instance, presenter());
      return instance;
    }

    /**
     * Built from showActivity(), which is fetched again on each call.
     */
    private ShowScreen.View view() {
      return PresentationModule_ViewFactory.view(presentationModule, showActivity());
    }

    /**
     * Takes a freshly built view() on each call; it is only called from injectShowActivity2.
     */
    private ShowScreen.Presenter presenter() {
      return PresentationModule_PresenterFactory.presenter(presentationModule, view());
    }

    /**
     * Sets the same three BaseActivity fields as the other activities, plus the PbsSsoApiImpl from
     * providePbsSsoApiImplNullableProvider (case 35, built through MainModule). LoginActivity
     * receives pbsSsoApiImplProvider (case 36) instead. The two are cached by separate DoubleCheck
     * wrappers, and nothing here makes them the same object.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      MainActivity_MembersInjector.injectSetPbsSsoApiImpl$app_folkAlleyRelease(instance, singletonCImpl.providePbsSsoApiImplNullableProvider.get());
      return instance;
    }

    /**
     * Every activity injection in this class starts with these three calls in this order. Each
     * get() returns the singleton and builds it on first use. The first provideModelProvider.get()
     * can build the station service, web API, registration model, cache DAO, passport manager and
     * settings.
     */
    private BaseActivity injectBaseActivity2(BaseActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      return instance;
    }

    /**
     * Built fresh on each call from two singletons: the directly constructed PbsSsoApiImpl (case
     * 36) and the profile API that pbsUserProfileApiProvider caches around case 37.
     */
    private PbsLoginUseCase pbsLoginUseCase() {
      return new PbsLoginUseCase(singletonCImpl.pbsSsoApiImplProvider.get(), singletonCImpl.pbsUserProfileApiProvider.get());
    }

    /**
     * New on each call. It shares the cached PbsPassportManager with VideoPlayerActivity,
     * LoginActivity, Model and CloudMessaging.
     */
    private CheckMvaultUseCase checkMvaultUseCase() {
      return new CheckMvaultUseCase(singletonCImpl.pbsPassportManagerProvider.get());
    }

    /**
     * ProgramDetailsActivity, RegistrationActivity, SegmentDetailsActivity and WebActivity receive
     * only the three BaseActivity fields.
     */
    private ProgramDetailsActivity injectProgramDetailsActivity2(ProgramDetailsActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      return instance;
    }

    private RegistrationActivity injectRegistrationActivity2(RegistrationActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      return instance;
    }

    private SegmentDetailsActivity injectSegmentDetailsActivity2(SegmentDetailsActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      return instance;
    }

    /**
     * Besides the base fields it takes the cached PbsPassportManager and Player. The first Player
     * request runs case 15, which needs eight inputs including Model, so this can be the costliest
     * injection if it comes before the App is injected.
     */
    private VideoPlayerActivity injectVideoPlayerActivity2(VideoPlayerActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      VideoPlayerActivity_MembersInjector.injectPbsPassportManager(instance, singletonCImpl.pbsPassportManagerProvider.get());
      VideoPlayerActivity_MembersInjector.injectPlayer(instance, singletonCImpl.providePlayerProvider.get());
      return instance;
    }

    /**
     * New on each call and built over the case-36 PbsSsoApiImpl. It is separate from the singleton
     * PbsLogoutUseCase of case 40, which MainModule builds over the case-35 instance.
     */
    private PbsLogoutUseCase pbsLogoutUseCase() {
      return new PbsLogoutUseCase(singletonCImpl.pbsSsoApiImplProvider.get());
    }

    private WebActivity injectWebActivity2(WebActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      return instance;
    }

    /**
     * Order: base fields, passport manager, SSO API, then three use cases built fresh. The logout
     * and login use cases wrap the same cached case-36 PbsSsoApiImpl that is injected directly, so
     * the activity and those use cases act on one object.
     */
    private LoginActivity injectLoginActivity2(LoginActivity instance) {
      BaseActivity_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      BaseActivity_MembersInjector.injectMetricsModel(instance, singletonCImpl.provideMetricsProvider.get());
      BaseActivity_MembersInjector.injectModel(instance, singletonCImpl.provideModelProvider.get());
      LoginActivity_MembersInjector.injectPbsPassportManager(instance, singletonCImpl.pbsPassportManagerProvider.get());
      LoginActivity_MembersInjector.injectPbsSsoApiImpl(instance, singletonCImpl.pbsSsoApiImplProvider.get());
      LoginActivity_MembersInjector.injectPbsLogoutUseCase(instance, pbsLogoutUseCase());
      LoginActivity_MembersInjector.injectPbsLoginUseCase(instance, pbsLoginUseCase());
      LoginActivity_MembersInjector.injectCheckMvaultUseCase(instance, checkMvaultUseCase());
      return instance;
    }

    /**
     * String constants used as keys in getViewModelKeys. Each string equals the fully qualified
     * name of the ViewModel class it is named after, and that name is what LazyClassKeyMap
     * compares a Class key against.
     */
    private static final class LazyClassKeyProvider {
      /**
       * The key is text rather than a class literal, so moving or renaming a ViewModel without
       * updating its string here makes the lookup miss.
       */
      static String com_calravel_pma_feature_main_presenter_AccountSettingsViewModel = "com.calravel.pma.feature.main.presenter.AccountSettingsViewModel";

      static String com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel = "com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel";

      static String com_calravel_pma_feature_player_presenter_ExperimentalViewModel = "com.calravel.pma.feature.player.presenter.ExperimentalViewModel";

      static String com_calravel_pma_feature_main_presenter_LiveFragmentViewModel = "com.calravel.pma.feature.main.presenter.LiveFragmentViewModel";

      static String com_calravel_pma_feature_main_presenter_MainActivityViewModel = "com.calravel.pma.feature.main.presenter.MainActivityViewModel";

      static String com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel = "com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel";

      static String com_calravel_pma_feature_player_presenter_PlayerControlViewModel = "com.calravel.pma.feature.player.presenter.PlayerControlViewModel";

      static String com_calravel_pma_feature_main_presenter_PledgeIconViewModel = "com.calravel.pma.feature.main.presenter.PledgeIconViewModel";

      static String com_calravel_pma_feature_registration_presenter_RegistrationViewModel = "com.calravel.pma.feature.registration.presenter.RegistrationViewModel";

      static String com_calravel_pma_feature_player_presenter_SeekBarViewModel = "com.calravel.pma.feature.player.presenter.SeekBarViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel";

      static String com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel = "com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel";

      static String com_calravel_pma_feature_messaging_presenter_TopicListViewModel = "com.calravel.pma.feature.messaging.presenter.TopicListViewModel";

      AccountSettingsViewModel com_calravel_pma_feature_main_presenter_AccountSettingsViewModel2;

      AlarmToggleViewModel com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel2;

      ExperimentalViewModel com_calravel_pma_feature_player_presenter_ExperimentalViewModel2;

      LiveFragmentViewModel com_calravel_pma_feature_main_presenter_LiveFragmentViewModel2;

      MainActivityViewModel com_calravel_pma_feature_main_presenter_MainActivityViewModel2;

      MessageRecordingViewModel com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel2;

      PlayerControlViewModel com_calravel_pma_feature_player_presenter_PlayerControlViewModel2;

      PledgeIconViewModel com_calravel_pma_feature_main_presenter_PledgeIconViewModel2;

      RegistrationViewModel com_calravel_pma_feature_registration_presenter_RegistrationViewModel2;

      SeekBarViewModel com_calravel_pma_feature_player_presenter_SeekBarViewModel2;

      SegmentDetailsActivityViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel2;

      SegmentDetailsRssViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel2;

      SegmentDetailsViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel2;

      SleepTimerToggleViewModel com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel2;

      TopicListViewModel com_calravel_pma_feature_messaging_presenter_TopicListViewModel2;
    }
  }

  /**
   * Builder for one fragment's component. Its ancestor components are fixed when it is created,
   * and only the Fragment is supplied later.
   */
  private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      // Rejects null at once. build() separately fails if this method was never called.
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // The new FragmentCImpl gets the same singleton, retained and activity components this
      // builder was created with.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Component for a view attached directly to an activity. It keeps references to its three
   * ancestor components.
   */
  private static final class ViewCImpl extends App_HiltComponents.ViewC {
    private final ViewCImpl viewCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for ViewCImpl. A View must be supplied with view() before build().
   */
  private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      // Throws if view() was never called; a null View has already been refused by view().
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Per-fragment component. Its inject methods for the fragments listed below have empty bodies,
   * so those fragments get no fields set by this component.
   */
  private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
    private final FragmentCImpl fragmentCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the enclosing activity's factory. A fragment's Hilt ViewModels therefore come
      // from the same key map and the same ActivityRetainedCImpl as its activity's.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Fragment-bound view builder that carries this fragment component as well as the activity
      // chain.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * The body is empty, so no members are set on the fragment. The same holds for every fragment
     * inject method below.
     */
    @Override
    public void injectAccountSettingsFragment(AccountSettingsFragment accountSettingsFragment) {
    }

    @Override
    public void injectAlarmFragment(AlarmFragment alarmFragment) {
    }

    @Override
    public void injectAlarmToggleFragment(AlarmToggleFragment alarmToggleFragment) {
    }

    @Override
    public void injectExperimentalFragment(ExperimentalFragment experimentalFragment) {
    }

    @Override
    public void injectLiveFragment(LiveFragment liveFragment) {
    }

    @Override
    public void injectMessageRecordingFragment(MessageRecordingFragment messageRecordingFragment) {
    }

    @Override
    public void injectPlayerControlFragment(PlayerControlFragment playerControlFragment) {
    }

    @Override
    public void injectSeekBarFragment(SeekBarFragment seekBarFragment) {
    }

    @Override
    public void injectSegmentDetailsFragment(SegmentDetailsFragment segmentDetailsFragment) {
    }

    @Override
    public void injectSegmentDetailsRssFragment(SegmentDetailsRssFragment segmentDetailsRssFragment) {
    }

    @Override
    public void injectSleepTimerToggleFragment(SleepTimerToggleFragment sleepTimerToggleFragment) {
    }

    @Override
    public void injectTopicListFragment(TopicListFragment topicListFragment) {
    }

    @Override
    public void injectWebFragment(WebFragment webFragment) {
    }
  }

  /**
   * Component for one ViewModel creation. It holds the SavedStateHandle given by its builder, one
   * SwitchingProvider per ViewModel type and a cached ArgumentsProvider. Use cases are built fresh
   * by private helpers; longer-lived collaborators come from SingletonCImpl's cached providers.
   */
  private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    private final ViewModelCImpl viewModelCImpl = this;

    private Provider<AccountSettingsViewModel> accountSettingsViewModelProvider;

    private Provider<AlarmToggleViewModel> alarmToggleViewModelProvider;

    /**
     * The only provider in this component wrapped by DoubleCheck. Within one ViewModelCImpl, every
     * SegmentDetailsViewModel request reuses the same ArgumentsProvider over savedStateHandle.
     */
    private Provider<ArgumentsProvider<SegmentDetailsViewModel.Arguments>> argumentsProvider;

    private Provider<ExperimentalViewModel> experimentalViewModelProvider;

    private Provider<LiveFragmentViewModel> liveFragmentViewModelProvider;

    private Provider<MainActivityViewModel> mainActivityViewModelProvider;

    private Provider<MessageRecordingViewModel> messageRecordingViewModelProvider;

    private Provider<PlayerControlViewModel> playerControlViewModelProvider;

    private Provider<PledgeIconViewModel> pledgeIconViewModelProvider;

    private Provider<RegistrationViewModel> registrationViewModelProvider;

    private Provider<SeekBarViewModel> seekBarViewModelProvider;

    private Provider<SegmentDetailsActivityViewModel> segmentDetailsActivityViewModelProvider;

    private Provider<SegmentDetailsRssViewModel> segmentDetailsRssViewModelProvider;

    private Provider<SegmentDetailsViewModel> segmentDetailsViewModelProvider;

    private Provider<SleepTimerToggleViewModel> sleepTimerToggleViewModelProvider;

    private Provider<TopicListViewModel> topicListViewModelProvider;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by SwitchingProvider cases 5 and 13 through viewModelCImpl when get() runs, not when
     * the providers are created.
     */
    private final SavedStateHandle savedStateHandle;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Runs after the three fields are set. The providers created there hold viewModelCImpl and
      // read its fields only when get() is called.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * The helpers below build a new use case on every call. Only their inputs are shared, either
     * through singleton providers or through the application Context.
     */
    private AccountDeleteUseCase accountDeleteUseCase() {
      // Wraps the cached AccountDeletionManager, the same object the launch hook inside
      // Initialization uses.
      return new AccountDeleteUseCase(singletonCImpl.accountDeletionManagerProvider.get());
    }

    private AccountGetCredentialsUseCase accountGetCredentialsUseCase() {
      // The credentials and logout use cases both sit on the cached Model that every activity also
      // receives.
      return new AccountGetCredentialsUseCase(singletonCImpl.provideModelProvider.get());
    }

    private AccountLogoutUseCase accountLogoutUseCase() {
      return new AccountLogoutUseCase(singletonCImpl.provideModelProvider.get());
    }

    private ChangeAlarmTimeUseCase changeAlarmTimeUseCase() {
      // Uses the singleton AlarmService, which is shared with the activities, StartupReceiver, the
      // App and both toggle ViewModels.
      return new ChangeAlarmTimeUseCase(singletonCImpl.providesAlarmServiceProvider.get());
    }

    private ChangeLivePlayerUseCase changeLivePlayerUseCase() {
      // bindPlayerTypeGatewayProvider caches a LivePlayerFactoryTypeStorage (case 39) under the
      // gateway type, so every reader through that field sees one storage object.
      return new ChangeLivePlayerUseCase(singletonCImpl.bindPlayerTypeGatewayProvider.get());
    }

    private InformUserAboutTopicChangesUseCase informUserAboutTopicChangesUseCase() {
      // Combines the singleton CloudMessaging with the singleton SettingsProvider.
      return new InformUserAboutTopicChangesUseCase(singletonCImpl.provideCloudMessagingProvider.get(), singletonCImpl.provideSettingsProvider.get());
    }

    private UpgradeToPidUseCase upgradeToPidUseCase() {
      // Built fresh and, within this class, used only as an input to checkPassportEveryDayUseCase.
      return new UpgradeToPidUseCase(singletonCImpl.provideSettingsProvider.get(), singletonCImpl.mvaultProvider.get());
    }

    private CheckPassportEveryDayUseCase checkPassportEveryDayUseCase() {
      // Five inputs: settings, the cached MvaultImpl, the passport manager, a new
      // UpgradeToPidUseCase, and the singleton logout use case from case 40. That last one is
      // built over the case-35 SSO API, not the case-36 one.
      return new CheckPassportEveryDayUseCase(singletonCImpl.provideSettingsProvider.get(), singletonCImpl.mvaultProvider.get(), singletonCImpl.pbsPassportManagerProvider.get(), upgradeToPidUseCase(), singletonCImpl.providePbsSsoLogoutNullableProvider.get());
    }

    private CheckNotificationStatusUseCase checkNotificationStatusUseCase() {
      // Receives the application Context from ApplicationContextModule; this component has no
      // Activity of its own to offer.
      return new CheckNotificationStatusUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    private UploadRecordUseCase uploadRecordUseCase() {
      // Uses the RemoteFileStorage from case 41, configured for message recordings, not the
      // account-deletion storage from case 29. Both have the type RemoteFileStorage, so only the
      // provider field tells them apart.
      return new UploadRecordUseCase(singletonCImpl.remoteFileStorageRecordingsUploadProvider.get());
    }

    private CountSegmentShareMenuOptions countSegmentShareMenuOptions() {
      // Called separately by cases 6 and 12, so PlayerControlViewModel and SegmentDetailsViewModel
      // each get their own instance.
      return new CountSegmentShareMenuOptions(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    private TopicInteractor topicInteractor() {
      // Pairs the singleton CloudMessaging with a new TopicRepoImpl over the cached AppDatabase.
      // CloudMessaging also reads that same database (case 12).
      return new TopicInteractor(singletonCImpl.provideCloudMessagingProvider.get(), singletonCImpl.topicRepoImpl());
    }

    /**
     * Assigns one SwitchingProvider per ViewModel, with ids 0 to 15. The plain ViewModel providers
     * create a new instance on every get(). Each id must match a case in SwitchingProvider.get; an
     * id without a case throws AssertionError on its first get().
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.alarmToggleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.experimentalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.liveFragmentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mainActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.messageRecordingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.playerControlViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.pledgeIconViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.registrationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.seekBarViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.segmentDetailsActivityViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.segmentDetailsRssViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      // Id 13 is wrapped in DoubleCheck, so repeated SegmentDetailsViewModel creations in this
      // component share one ArgumentsProvider. Provider 12, set next, reads this field only when
      // its get() runs.
      this.argumentsProvider = DoubleCheck.provider(new SwitchingProvider<ArgumentsProvider<SegmentDetailsViewModel.Arguments>>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13));
      this.segmentDetailsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.sleepTimerToggleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.topicListViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Uses the same 15 string keys as ActivityCImpl.getViewModelKeys, each mapped to its
      // ViewModel provider; the raw Provider casts only bridge the generic types. Example: a
      // lookup of SegmentDetailsViewModel.class matches its name string, yields
      // segmentDetailsViewModelProvider, and that provider's get() runs case 12.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(ImmutableMap.<String, javax.inject.Provider<ViewModel>>builderWithExpectedSize(15).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_AccountSettingsViewModel, ((Provider) accountSettingsViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel, ((Provider) alarmToggleViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_ExperimentalViewModel, ((Provider) experimentalViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_LiveFragmentViewModel, ((Provider) liveFragmentViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_MainActivityViewModel, ((Provider) mainActivityViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel, ((Provider) messageRecordingViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_PlayerControlViewModel, ((Provider) playerControlViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_PledgeIconViewModel, ((Provider) pledgeIconViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_registration_presenter_RegistrationViewModel, ((Provider) registrationViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_player_presenter_SeekBarViewModel, ((Provider) seekBarViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel, ((Provider) segmentDetailsActivityViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel, ((Provider) segmentDetailsRssViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel, ((Provider) segmentDetailsViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel, ((Provider) sleepTimerToggleViewModelProvider)).put(LazyClassKeyProvider.com_calravel_pma_feature_messaging_presenter_TopicListViewModel, ((Provider) topicListViewModelProvider)).build());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // No assisted ViewModel bindings are registered, so this map is always empty.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Same strings as the copy in ActivityCImpl. The two copies must stay equal, because a class
     * found in getViewModelKeys is then looked up under the same string in getHiltViewModelMap.
     */
    private static final class LazyClassKeyProvider {
      static String com_calravel_pma_feature_main_presenter_AccountSettingsViewModel = "com.calravel.pma.feature.main.presenter.AccountSettingsViewModel";

      static String com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel = "com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel";

      static String com_calravel_pma_feature_player_presenter_ExperimentalViewModel = "com.calravel.pma.feature.player.presenter.ExperimentalViewModel";

      static String com_calravel_pma_feature_main_presenter_LiveFragmentViewModel = "com.calravel.pma.feature.main.presenter.LiveFragmentViewModel";

      static String com_calravel_pma_feature_main_presenter_MainActivityViewModel = "com.calravel.pma.feature.main.presenter.MainActivityViewModel";

      static String com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel = "com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel";

      static String com_calravel_pma_feature_player_presenter_PlayerControlViewModel = "com.calravel.pma.feature.player.presenter.PlayerControlViewModel";

      static String com_calravel_pma_feature_main_presenter_PledgeIconViewModel = "com.calravel.pma.feature.main.presenter.PledgeIconViewModel";

      static String com_calravel_pma_feature_registration_presenter_RegistrationViewModel = "com.calravel.pma.feature.registration.presenter.RegistrationViewModel";

      static String com_calravel_pma_feature_player_presenter_SeekBarViewModel = "com.calravel.pma.feature.player.presenter.SeekBarViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel";

      static String com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel = "com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel";

      static String com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel = "com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel";

      static String com_calravel_pma_feature_messaging_presenter_TopicListViewModel = "com.calravel.pma.feature.messaging.presenter.TopicListViewModel";

      AccountSettingsViewModel com_calravel_pma_feature_main_presenter_AccountSettingsViewModel2;

      AlarmToggleViewModel com_calravel_pma_feature_alarm_presenter_AlarmToggleViewModel2;

      ExperimentalViewModel com_calravel_pma_feature_player_presenter_ExperimentalViewModel2;

      LiveFragmentViewModel com_calravel_pma_feature_main_presenter_LiveFragmentViewModel2;

      MainActivityViewModel com_calravel_pma_feature_main_presenter_MainActivityViewModel2;

      MessageRecordingViewModel com_calravel_pma_feature_messagerecording_presenter_MessageRecordingViewModel2;

      PlayerControlViewModel com_calravel_pma_feature_player_presenter_PlayerControlViewModel2;

      PledgeIconViewModel com_calravel_pma_feature_main_presenter_PledgeIconViewModel2;

      RegistrationViewModel com_calravel_pma_feature_registration_presenter_RegistrationViewModel2;

      SeekBarViewModel com_calravel_pma_feature_player_presenter_SeekBarViewModel2;

      SegmentDetailsActivityViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsActivityViewModel2;

      SegmentDetailsRssViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsRssViewModel2;

      SegmentDetailsViewModel com_calravel_pma_feature_main_presenter_SegmentDetailsViewModel2;

      SleepTimerToggleViewModel com_calravel_pma_feature_alarm_presenter_SleepTimerToggleViewModel2;

      TopicListViewModel com_calravel_pma_feature_messaging_presenter_TopicListViewModel2;
    }

    /**
     * One class stands in for 16 providers. The id chosen in initialize selects a branch of get(),
     * and each call builds a new object for that branch. It keeps the component references so that
     * a branch can reach singleton providers and the ViewModel component's helpers and
     * SavedStateHandle.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.calravel.pma.feature.main.presenter.AccountSettingsViewModel 
          return (T) new AccountSettingsViewModel(viewModelCImpl.accountDeleteUseCase(), viewModelCImpl.accountGetCredentialsUseCase(), viewModelCImpl.accountLogoutUseCase());

          case 1: // com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel 
          // Constructed through AlarmToggleViewModel_Factory and then member-injected. The
          // AlarmService field is therefore still unset while the constructor runs; case 14
          // follows the same two-step path.
          return (T) viewModelCImpl.injectAlarmToggleViewModel(AlarmToggleViewModel_Factory.newInstance(viewModelCImpl.changeAlarmTimeUseCase()));

          case 2: // com.calravel.pma.feature.player.presenter.ExperimentalViewModel 
          return (T) new ExperimentalViewModel(viewModelCImpl.changeLivePlayerUseCase());

          case 3: // com.calravel.pma.feature.main.presenter.LiveFragmentViewModel 
          // Both inputs are singletons, so every LiveFragmentViewModel shares one station service
          // and one selected-channel repository.
          return (T) new LiveFragmentViewModel(singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.selectedChannelIdRepoProvider.get());

          case 4: // com.calravel.pma.feature.main.presenter.MainActivityViewModel 
          // The three use cases come from private helpers and are new for each
          // MainActivityViewModel.
          return (T) new MainActivityViewModel(viewModelCImpl.informUserAboutTopicChangesUseCase(), viewModelCImpl.checkPassportEveryDayUseCase(), viewModelCImpl.checkNotificationStatusUseCase());

          case 5: // com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel 
          // Gets the SavedStateHandle directly, together with the application Context and a new
          // upload use case.
          return (T) new MessageRecordingViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), viewModelCImpl.uploadRecordUseCase(), viewModelCImpl.savedStateHandle);

          case 6: // com.calravel.pma.feature.player.presenter.PlayerControlViewModel 
          // Five inputs: four cached singletons plus a new CountSegmentShareMenuOptions.
          // SeekBarViewModel (case 9) and PledgeIconViewModel (case 7) share the same
          // SelectedChannelIdRepo and ConfigurationRepo instances.
          return (T) new PlayerControlViewModel(singletonCImpl.providePlayerProvider.get(), singletonCImpl.selectedChannelIdRepoProvider.get(), singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.configurationRepoProvider.get(), viewModelCImpl.countSegmentShareMenuOptions());

          case 7: // com.calravel.pma.feature.main.presenter.PledgeIconViewModel 
          return (T) new PledgeIconViewModel(singletonCImpl.selectedChannelIdRepoProvider.get(), singletonCImpl.configurationRepoProvider.get());

          case 8: // com.calravel.pma.feature.registration.presenter.RegistrationViewModel 
          // interactorImpl() builds a new InteractorImpl for each ViewModel from settings, RbmApi
          // and the uid provider.
          return (T) new RegistrationViewModel(singletonCImpl.interactorImpl());

          case 9: // com.calravel.pma.feature.player.presenter.SeekBarViewModel 
          return (T) new SeekBarViewModel(singletonCImpl.providePlayerProvider.get(), singletonCImpl.selectedChannelIdRepoProvider.get(), singletonCImpl.configurationRepoProvider.get());

          case 10: // com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel 
          // Shares the singleton Player with the player-control and seek-bar ViewModels,
          // VideoPlayerActivity and the App.
          return (T) new SegmentDetailsActivityViewModel(singletonCImpl.providePlayerProvider.get());

          case 11: // com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel 
          return (T) new SegmentDetailsRssViewModel();

          case 12: // com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel 
          return (T) new SegmentDetailsViewModel(viewModelCImpl.argumentsProvider.get(), viewModelCImpl.countSegmentShareMenuOptions());

          case 13: // com.calravel.pma.feature.main.presenter.ArgumentsProvider<com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel.Arguments> 
          // Reached only through the DoubleCheck in argumentsProvider, so it runs at most once per
          // ViewModelCImpl and wraps that component's SavedStateHandle.
          return (T) new ArgumentsProvider<SegmentDetailsViewModel.Arguments>(viewModelCImpl.savedStateHandle);

          case 14: // com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel 
          // Built with no constructor arguments; its AlarmService is set afterwards by
          // injectSleepTimerToggleViewModel.
          return (T) viewModelCImpl.injectSleepTimerToggleViewModel(SleepTimerToggleViewModel_Factory.newInstance());

          case 15: // com.calravel.pma.feature.messaging.presenter.TopicListViewModel 
          return (T) new TopicListViewModel(viewModelCImpl.topicInteractor());

          // Cannot be reached while initialize uses only ids 0 to 15. A new id without a case
          // fails here, with the id as the error message.
          default: throw new AssertionError(id);
        }
      }
    }

    /**
     * Sets the AlarmService after construction and returns the same instance so case 1 can cast
     * and return it.
     */
    private AlarmToggleViewModel injectAlarmToggleViewModel(AlarmToggleViewModel instance) {
      AlarmToggleViewModel_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      return instance;
    }

    private SleepTimerToggleViewModel injectSleepTimerToggleViewModel(
        SleepTimerToggleViewModel instance) {
      SleepTimerToggleViewModel_MembersInjector.injectAlarmService(instance, singletonCImpl.providesAlarmServiceProvider.get());
      return instance;
    }
  }

  /**
   * Activity-retained component. It caches one ActivityRetainedLifecycle and creates
   * ActivityCBuilders that carry it, so all activity components built from it share that retained
   * parent.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck makes getActivityRetainedLifecycle return the same lifecycle object on every
      // call for this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Single-case provider: id 0 is the only id given out by initialize, and any other id throws
     * AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-service component in which each inject method sets one field from a singleton provider.
   * MediaService exists in both a media1 and a media3 package, so injectMediaService is overloaded
   * by parameter type and each overload forwards to a different helper.
   */
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final ServiceCImpl serviceCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectMessagingService(MessagingService messagingService) {
      injectMessagingService2(messagingService);
    }

    @Override
    public void injectForegroundService(ForegroundService foregroundService) {
      injectForegroundService2(foregroundService);
    }

    @Override
    public void injectMediaService(MediaService mediaService) {
      injectMediaService2(mediaService);
    }

    @Override
    public void injectMediaService(
        com.calravel.pma.feature.player.service.media3.MediaService mediaService) {
      injectMediaService3(mediaService);
    }

    private MessagingService injectMessagingService2(MessagingService instance) {
      // The service shares the singleton CloudMessaging with the App and the topic use cases.
      MessagingService_MembersInjector.injectCloudMessaging(instance, singletonCImpl.provideCloudMessagingProvider.get());
      return instance;
    }

    private ForegroundService injectForegroundService2(ForegroundService instance) {
      // Receives the same cached PmaMediaNotificationManager that both MediaSessionHelper variants
      // (cases 21 and 43) are built with.
      ForegroundService_MembersInjector.injectPmaMediaNotificationManager(instance, singletonCImpl.pmaMediaNotificationManagerProvider.get());
      return instance;
    }

    private MediaService injectMediaService2(MediaService instance) {
      // mediaSessionHelperProvider2 is the raw-typed provider for the media1 MediaSessionHelper
      // (case 21). It is the same cached object that mediaSessionHelperForMedia1() wraps.
      MediaService_MembersInjector.injectMediaSessionHelper(instance, singletonCImpl.mediaSessionHelperProvider2.get());
      return instance;
    }

    private com.calravel.pma.feature.player.service.media3.MediaService injectMediaService3(
        com.calravel.pma.feature.player.service.media3.MediaService instance) {
      // The media3 service gets the case-43 helper. That is a separate singleton built from the
      // same Player, StationService and notification manager as the media1 helper.
      com.calravel.pma.feature.player.service.media3.MediaService_MembersInjector.injectMediaSessionHelper(instance, singletonCImpl.mediaSessionHelperProvider3.get());
      return instance;
    }
  }

  /**
   * Component for a view created inside a fragment. It keeps all four ancestor components,
   * including the fragment's.
   */
  private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builds the activity-retained component; a SavedStateHandleHolder must be supplied before
   * build().
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Throws if savedStateHandleHolder() was never called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builder for a service component; the Service must be supplied with service() before build().
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Builder for an activity component. It is created by ActivityRetainedCImpl, so each activity
   * component is tied to one retained parent.
   */
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // Creates a new PresentationModule for each activity component, so ShowActivity's presenter
      // chain never shares module state across activities.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, new PresentationModule(), activity);
    }
  }

  /**
   * Builder for fragment-bound view components. It is created by FragmentCImpl with the full
   * ancestor chain fixed in advance.
   */
  private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for one ViewModel component. Both of its inputs are supplied per ViewModel creation,
   * while the ancestors are fixed by the activity that created the builder.
   */
  private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      // Both inputs are mandatory. The handle is the one cases 5 and 13 read, and the lifecycle is
      // passed on to initialize.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Application-wide component. Most provider fields wrap a SwitchingProvider in DoubleCheck, so
   * the object is created once, on the first get(), and shared with every child component. Fields
   * that hold a plain SwitchingProvider, such as pbsPassportManagerImplProvider, are used only as
   * the delegate of a DoubleCheck declared with the interface type.
   */
  private static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    private final MediaSessionHelperProvider mediaSessionHelperProvider;

    /**
     * Self reference given to every SwitchingProvider and child builder so they can reach the
     * provider fields below.
     */
    private final SingletonCImpl singletonCImpl = this;

    private final MainModule mainModule;

    private Provider<AlarmService> providesAlarmServiceProvider;

    private Provider<AppUidProvider> provideUidProvider;

    private Provider<RbmApi> provideRbmApiProvider;

    private Provider<SettingsProvider> provideSettingsProvider;

    private Provider<RegistrationModelImpl> provideRegistrationModelImplProvider;

    private Provider<RbmWebApi> provideRbmWebApiProvider;

    private Provider<StationService> provideStationServiceProvider;

    private Provider<CacheDatabase> provideCacheDatabaseProvider;

    private Provider<CacheRecordDao> provideCacheRecordDaoProvider;

    /**
     * Cached MvaultImpl, shared by PbsPassportManagerImpl, UpgradeToPidUseCase,
     * CheckPassportEveryDayUseCase and the pbsMvault() accessor.
     */
    private Provider<MvaultImpl> mvaultProvider;

    private Provider<PbsPassportManagerImpl> pbsPassportManagerImplProvider;

    /**
     * Interface-typed cache over case 10. Every reader that needs a PbsPassportManager goes
     * through this field, so all of them share one PbsPassportManagerImpl.
     */
    private Provider<PbsPassportManager> pbsPassportManagerProvider;

    private Provider<Model> provideModelProvider;

    private Provider<AppDatabase> provideAppDatabaseProvider;

    private Provider<CloudMessaging> provideCloudMessagingProvider;

    private Provider<NowPlayingService> provideNowPlayingServiceProvider;

    private Provider<StationsCacheService> provideStationsCacheServiceProvider;

    private Provider<NpService> provideNpServiceProvider;

    private Provider<UnderwritingManager> provideUnderwritingManagerProvider;

    private Provider<MetricsModel> provideMetricsProvider;

    private Provider<Player> providePlayerProvider;

    private Provider<PmaMediaNotificationManager> pmaMediaNotificationManagerProvider;

    /**
     * Service-level helper built in case 20 by the MediaSessionHelperProvider module from the
     * media1 wrapper; it is injected into the App.
     */
    private Provider<com.calravel.pma.feature.player.service.MediaSessionHelper> provideMediaServiceHelperProvider;

    /**
     * Raw-typed provider for the media1 MediaSessionHelper from case 21. It feeds both the media1
     * MediaService and mediaSessionHelperForMedia1().
     */
    private Provider mediaSessionHelperProvider2;

    /**
     * Provider for the media3 MediaSessionHelper built in case 43.
     */
    private Provider<MediaSessionHelper> mediaSessionHelperProvider3;

    private Provider<ShareSegmentNavigationHandler> shareSegmentNavigationHandlerProvider;

    private Provider<ShareLiveNavigationHandler> shareLiveNavigationHandlerProvider;

    private Provider<ShareVideoNavigationHandler> shareVideoNavigationHandlerProvider;

    private Provider<AppNavigation> provideAppNavigationProvider;

    private Provider<AccountDeletionManagerImpl> accountDeletionManagerImplProvider;

    private Provider<AccountDeletionManager> accountDeletionManagerProvider;

    /**
     * Storage and Config for account deletion, built by cases 29 and 30. The recordings-upload
     * pair at the end of the list uses cases 41 and 42; both storages share one type, so only the
     * field names tell them apart.
     */
    private Provider<RemoteFileStorage> remoteFileStorageAccountDeletionProvider;

    private Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigAccountDeletionProvider;

    private Provider<Initialization> initializationProvider;

    private Provider<AppInitializer> provideAppInitializerProvider;

    private Provider<SendAnalyticOnPrerollUseCase> sendAnalyticOnPrerollUseCaseProvider;

    private Provider<SelectedChannelIdMem> selectedChannelIdMemProvider;

    private Provider<SelectedChannelIdRepo> selectedChannelIdRepoProvider;

    private Provider<ConfigurationProvider> configurationProvider;

    private Provider<ConfigurationRepo> configurationRepoProvider;

    /**
     * Two separate caches of PbsSsoApiImpl: case 35 goes through
     * MainModule.providePbsSsoApiImplNullable, and case 36 calls the constructor. MainActivity and
     * the singleton PbsLogoutUseCase use the first; LoginActivity and the per-call login and
     * logout use cases use the second.
     */
    private Provider<PbsSsoApiImpl> providePbsSsoApiImplNullableProvider;

    private Provider<PbsSsoApiImpl> pbsSsoApiImplProvider;

    private Provider<HttpClient> provideHttpClientProvider;

    private Provider<PbsUserProfileApiImpl> pbsUserProfileApiImplProvider;

    private Provider<PbsUserProfileApi> pbsUserProfileApiProvider;

    private Provider<LivePlayerFactoryTypeStorage> livePlayerFactoryTypeStorageProvider;

    private Provider<LivePlayerFactoryTypeGateway> bindPlayerTypeGatewayProvider;

    /**
     * Singleton PbsLogoutUseCase from MainModule (case 40), built over the case-35 SSO API and
     * consumed by CheckPassportEveryDayUseCase.
     */
    private Provider<PbsLogoutUseCase> providePbsSsoLogoutNullableProvider;

    private Provider<AccountDeletionGoogleCloudFileStorageConfig> accountDeletionGoogleCloudFileStorageConfigProvider;

    private Provider<MessageRecordingGoogleCloudFileStorageConfig> messageRecordingGoogleCloudFileStorageConfigProvider;

    private Provider<RemoteFileStorage> remoteFileStorageRecordingsUploadProvider;

    private Provider<GoogleCloudFileStorage.Config> googleCloudFileStorageConfigMessageRecordingProvider;

    private SingletonCImpl(ApplicationContextModule applicationContextModule, MainModule mainModule,
        MediaSessionHelperProvider mediaSessionHelperProvider) {
      this.applicationContextModule = applicationContextModule;
      this.mediaSessionHelperProvider = mediaSessionHelperProvider;
      this.mainModule = mainModule;

      // Providers are only wired here. No singleton is created until something calls get() on its
      // provider field.
      initialize(applicationContextModule, mainModule, mediaSessionHelperProvider);

    }

    /**
     * Called each time CloudMessaging is built, which happens once because that binding is cached.
     * The factory returns an Optional, so CloudMessaging receives either a FirebaseMessaging or an
     * empty value.
     */
    private Optional<FirebaseMessaging> optionalOfFirebaseMessaging() {
      return AppModule_ProvideFirebaseMessagingFactory.provideFirebaseMessaging(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private MediaSessionHelperForMedia1 mediaSessionHelperForMedia1() {
      // New wrapper on each call around the cached media1 helper; within this class it is used
      // only as an input to case 20.
      return MediaSessionHelperForMedia1_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), mediaSessionHelperProvider2.get());
    }

    private Map<Class<? extends NavigationRequest>, NavigationHandler<?>> mapOfClassOfAndNavigationHandlerOf() {
      // Maps three request types to their cached handlers. It is built once in practice, because
      // AppNavigation (case 23) is cached. ImmutableMap.of rejects duplicate keys, so a repeated
      // request class would throw when AppNavigation is first built.
      return ImmutableMap.<Class<? extends NavigationRequest>, NavigationHandler<?>>of(ShareSegmentNavigationRequest.class, shareSegmentNavigationHandlerProvider.get(), ShareLiveNavigationRequest.class, shareLiveNavigationHandlerProvider.get(), ShareVideoNavigationRequest.class, shareVideoNavigationHandlerProvider.get());
    }

    private AccountCheckDeletionStillProcessingUseCase accountCheckDeletionStillProcessingUseCase(
        ) {
      // Launch-hook chain: OnApplicationLaunchHook wraps this use case, which wraps the cached
      // AccountDeletionManager. Building Initialization (case 27) therefore also builds the
      // deletion manager, its RemoteFileStorage and Model.
      return new AccountCheckDeletionStillProcessingUseCase(accountDeletionManagerProvider.get());
    }

    private OnApplicationLaunchHook onApplicationLaunchHook() {
      return new OnApplicationLaunchHook(accountCheckDeletionStillProcessingUseCase());
    }

    private Set<StartupHook<App>> setOfStartupHookOfApp() {
      // Copies the module's startup-hook set into an ImmutableSet. Guava's copyOf drops duplicate
      // elements and throws on a null element.
      return ImmutableSet.<StartupHook<App>>copyOf(AppModule_ProvideStartupHookSetFactory.provideStartupHookSet());
    }

    private PbsAuthFeatureConfiguration pbsAuthFeatureConfiguration() {
      // Not cached: cases 35, 36 and 37 each get their own configuration object built from the
      // application Context.
      return PbsAuthCfgProvider_ProvidePbsAuthConfFactory.providePbsAuthConf(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    private InteractorImpl interactorImpl() {
      // New on each call; in this file only RegistrationViewModel (case 8) uses it.
      return new InteractorImpl(provideSettingsProvider.get(), provideRbmApiProvider.get(), provideUidProvider.get());
    }

    private TopicRepoImpl topicRepoImpl() {
      // New repository per call over the cached AppDatabase; it is used only by topicInteractor().
      return new TopicRepoImpl(provideAppDatabaseProvider.get());
    }

    /**
     * Order mostly does not matter, because each SwitchingProvider looks up other fields only
     * inside get(). It does matter for pairs such as pbsPassportManagerImplProvider and
     * pbsPassportManagerProvider: DoubleCheck.provider receives the plain provider object held at
     * that moment, so the plain field must be assigned first or the wrapper would get null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModule,
        final MainModule mainModule,
        final MediaSessionHelperProvider mediaSessionHelperProvider) {
      this.providesAlarmServiceProvider = DoubleCheck.provider(new SwitchingProvider<AlarmService>(singletonCImpl, 0));
      this.provideUidProvider = DoubleCheck.provider(new SwitchingProvider<AppUidProvider>(singletonCImpl, 1));
      this.provideRbmApiProvider = DoubleCheck.provider(new SwitchingProvider<RbmApi>(singletonCImpl, 6));
      this.provideSettingsProvider = DoubleCheck.provider(new SwitchingProvider<SettingsProvider>(singletonCImpl, 7));
      this.provideRegistrationModelImplProvider = DoubleCheck.provider(new SwitchingProvider<RegistrationModelImpl>(singletonCImpl, 5));
      this.provideRbmWebApiProvider = DoubleCheck.provider(new SwitchingProvider<RbmWebApi>(singletonCImpl, 4));
      this.provideStationServiceProvider = DoubleCheck.provider(new SwitchingProvider<StationService>(singletonCImpl, 3));
      this.provideCacheDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<CacheDatabase>(singletonCImpl, 9));
      this.provideCacheRecordDaoProvider = DoubleCheck.provider(new SwitchingProvider<CacheRecordDao>(singletonCImpl, 8));
      this.mvaultProvider = DoubleCheck.provider(new SwitchingProvider<MvaultImpl>(singletonCImpl, 11));
      this.pbsPassportManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 10);
      this.pbsPassportManagerProvider = DoubleCheck.provider((Provider) pbsPassportManagerImplProvider);
      // Example of first use: provideModelProvider.get() runs case 2, which asks for the station
      // service (case 3). That builds the web API (case 4), which needs RegistrationModelImpl
      // (case 5), which needs RbmApi (case 6) and settings (case 7). Later get() calls on any of
      // these return the cached objects.
      this.provideModelProvider = DoubleCheck.provider(new SwitchingProvider<Model>(singletonCImpl, 2));
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 13));
      this.provideCloudMessagingProvider = DoubleCheck.provider(new SwitchingProvider<CloudMessaging>(singletonCImpl, 12));
      this.provideNowPlayingServiceProvider = DoubleCheck.provider(new SwitchingProvider<NowPlayingService>(singletonCImpl, 14));
      this.provideStationsCacheServiceProvider = DoubleCheck.provider(new SwitchingProvider<StationsCacheService>(singletonCImpl, 16));
      this.provideNpServiceProvider = DoubleCheck.provider(new SwitchingProvider<NpService>(singletonCImpl, 17));
      this.provideUnderwritingManagerProvider = DoubleCheck.provider(new SwitchingProvider<UnderwritingManager>(singletonCImpl, 18));
      this.provideMetricsProvider = DoubleCheck.provider(new SwitchingProvider<MetricsModel>(singletonCImpl, 19));
      this.providePlayerProvider = DoubleCheck.provider(new SwitchingProvider<Player>(singletonCImpl, 15));
      this.pmaMediaNotificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<PmaMediaNotificationManager>(singletonCImpl, 22));
      // Both the SwitchingProvider and the field are raw-typed, matching the media1 helper
      // returned by case 21.
      this.mediaSessionHelperProvider2 = DoubleCheck.provider(new SwitchingProvider(singletonCImpl, 21));
      this.provideMediaServiceHelperProvider = DoubleCheck.provider(new SwitchingProvider<com.calravel.pma.feature.player.service.MediaSessionHelper>(singletonCImpl, 20));
      this.shareSegmentNavigationHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ShareSegmentNavigationHandler>(singletonCImpl, 24));
      this.shareLiveNavigationHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ShareLiveNavigationHandler>(singletonCImpl, 25));
      this.shareVideoNavigationHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ShareVideoNavigationHandler>(singletonCImpl, 26));
      this.provideAppNavigationProvider = DoubleCheck.provider(new SwitchingProvider<AppNavigation>(singletonCImpl, 23));
      this.accountDeletionGoogleCloudFileStorageConfigProvider = new SwitchingProvider<>(singletonCImpl, 30);
      // The plain Config provider is set first, then this DoubleCheck typed as
      // GoogleCloudFileStorage.Config wraps it; case 29 reads the typed field.
      this.googleCloudFileStorageConfigAccountDeletionProvider = DoubleCheck.provider((Provider) accountDeletionGoogleCloudFileStorageConfigProvider);
      this.remoteFileStorageAccountDeletionProvider = DoubleCheck.provider(new SwitchingProvider<RemoteFileStorage>(singletonCImpl, 29));
      this.accountDeletionManagerImplProvider = new SwitchingProvider<>(singletonCImpl, 28);
      this.accountDeletionManagerProvider = DoubleCheck.provider((Provider) accountDeletionManagerImplProvider);
      this.initializationProvider = DoubleCheck.provider(new SwitchingProvider<Initialization>(singletonCImpl, 27));
      this.provideAppInitializerProvider = DoubleCheck.provider(new SwitchingProvider<AppInitializer>(singletonCImpl, 31));
      this.sendAnalyticOnPrerollUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<SendAnalyticOnPrerollUseCase>(singletonCImpl, 32));
      this.selectedChannelIdMemProvider = new SwitchingProvider<>(singletonCImpl, 33);
      this.selectedChannelIdRepoProvider = DoubleCheck.provider((Provider) selectedChannelIdMemProvider);
      this.configurationProvider = new SwitchingProvider<>(singletonCImpl, 34);
      this.configurationRepoProvider = DoubleCheck.provider((Provider) configurationProvider);
      this.providePbsSsoApiImplNullableProvider = DoubleCheck.provider(new SwitchingProvider<PbsSsoApiImpl>(singletonCImpl, 35));
      this.pbsSsoApiImplProvider = DoubleCheck.provider(new SwitchingProvider<PbsSsoApiImpl>(singletonCImpl, 36));
      this.provideHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonCImpl, 38));
      this.pbsUserProfileApiImplProvider = new SwitchingProvider<>(singletonCImpl, 37);
      this.pbsUserProfileApiProvider = DoubleCheck.provider((Provider) pbsUserProfileApiImplProvider);
      this.livePlayerFactoryTypeStorageProvider = new SwitchingProvider<>(singletonCImpl, 39);
      this.bindPlayerTypeGatewayProvider = DoubleCheck.provider((Provider) livePlayerFactoryTypeStorageProvider);
      this.providePbsSsoLogoutNullableProvider = DoubleCheck.provider(new SwitchingProvider<PbsLogoutUseCase>(singletonCImpl, 40));
      this.messageRecordingGoogleCloudFileStorageConfigProvider = new SwitchingProvider<>(singletonCImpl, 42);
      // This storage provider is set before the Config cache it depends on. That works because
      // case 41 reads googleCloudFileStorageConfigMessageRecordingProvider only inside get(),
      // after initialize has finished.
      this.remoteFileStorageRecordingsUploadProvider = DoubleCheck.provider(new SwitchingProvider<RemoteFileStorage>(singletonCImpl, 41));
      this.googleCloudFileStorageConfigMessageRecordingProvider = DoubleCheck.provider((Provider) messageRecordingGoogleCloudFileStorageConfigProvider);
      this.mediaSessionHelperProvider3 = DoubleCheck.provider(new SwitchingProvider<MediaSessionHelper>(singletonCImpl, 43));
    }

    @Override
    public void injectApp(App app) {
      injectApp2(app);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // No bindings contribute to this set, so it is always empty.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // New builder on each call. Every retained component built from it shares this singleton's
      // cached objects.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * The accessors below hand cached singletons to callers that hold this component. Each returns
     * the same object the graph injects elsewhere.
     */
    @Override
    public AppUidProvider appUidProvider() {
      return provideUidProvider.get();
    }

    @Override
    public RbmApi rbmApi() {
      return provideRbmApiProvider.get();
    }

    @Override
    public SettingsProvider settingsProvider() {
      return provideSettingsProvider.get();
    }

    @Override
    public StationService stationService() {
      return provideStationServiceProvider.get();
    }

    @Override
    public PbsPassportManager pbsPassportManager() {
      return pbsPassportManagerProvider.get();
    }

    @Override
    public MvaultImpl pbsMvault() {
      return mvaultProvider.get();
    }

    @Override
    public SendAnalyticOnPrerollUseCase useCaseSendAnalyticOnPrerollUseCase() {
      return sendAnalyticOnPrerollUseCaseProvider.get();
    }

    @Override
    public ConfigurationProvider configurationProvider() {
      // Builds a new ConfigurationProvider on every call. It is not the cached case-34 instance
      // behind getConfigurationRepo(), so the two are different objects.
      return new ConfigurationProvider(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
    }

    /**
     * Sets 17 App fields in this order, and each get() builds its singleton on first use, so
     * injecting the App creates most of the graph at once. Player alone pulls in Model, metrics,
     * underwriting, both now-playing services and the station cache. Initialization pulls in the
     * account-deletion chain. An exception in any factory surfaces from injectApp.
     */
    private App injectApp2(App instance) {
      App_MembersInjector.injectAlarmService(instance, providesAlarmServiceProvider.get());
      App_MembersInjector.injectAppUidProvider(instance, provideUidProvider.get());
      App_MembersInjector.injectMModel(instance, provideModelProvider.get());
      App_MembersInjector.injectMCacheDb(instance, provideCacheDatabaseProvider.get());
      App_MembersInjector.injectCloudMessaging(instance, provideCloudMessagingProvider.get());
      App_MembersInjector.injectNowPlaying(instance, provideNowPlayingServiceProvider.get());
      App_MembersInjector.injectPlayer(instance, providePlayerProvider.get());
      App_MembersInjector.injectSettingsProvider(instance, provideSettingsProvider.get());
      App_MembersInjector.injectStationService(instance, provideStationServiceProvider.get());
      // This is the service-level helper from case 20, not the media1 or media3 helpers that the
      // services receive.
      App_MembersInjector.injectMediaSessionHelper(instance, provideMediaServiceHelperProvider.get());
      App_MembersInjector.injectNavigation(instance, provideAppNavigationProvider.get());
      App_MembersInjector.injectUnderwritingManager(instance, provideUnderwritingManagerProvider.get());
      App_MembersInjector.injectInitialization(instance, initializationProvider.get());
      App_MembersInjector.injectNpService(instance, provideNpServiceProvider.get());
      App_MembersInjector.injectMMetric(instance, provideMetricsProvider.get());
      App_MembersInjector.injectStationCacheService(instance, provideStationsCacheServiceProvider.get());
      App_MembersInjector.injectAppInitializer(instance, provideAppInitializerProvider.get());
      return instance;
    }

    @Override
    public void injectStartupReceiver(StartupReceiver startupReceiver) {
      injectStartupReceiver2(startupReceiver);
    }

    private StartupReceiver injectStartupReceiver2(StartupReceiver instance) {
      // The receiver gets only the cached AlarmService, the same one the activities and the alarm
      // ViewModels receive.
      StartupReceiver_MembersInjector.injectAlarmService(instance, providesAlarmServiceProvider.get());
      return instance;
    }

    @Override
    public SelectedChannelIdRepo injectChannelSelectionState() {
      // Returns the cached SelectedChannelIdRepo, a SelectedChannelIdMem built by case 33. It is
      // the same object the live, player-control, seek-bar and pledge-icon ViewModels receive.
      return selectedChannelIdRepoProvider.get();
    }

    @Override
    public ConfigurationRepo getConfigurationRepo() {
      // Returns the cached ConfigurationRepo from case 34, shared with the player-control,
      // seek-bar and pledge-icon ViewModels.
      return configurationRepoProvider.get();
    }

    /**
     * A single provider class for all singleton bindings, ids 0 to 43. get() runs the factory or
     * constructor for its id and returns a new object each time; caching comes only from the
     * DoubleCheck that initialize wraps around most of them. Dependencies are read through
     * singletonCImpl's fields, which initialize has set before any get() can run.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.calravel.pma.feature.alarm.data.AlarmService 
          return (T) AlarmModule_ProvidesAlarmServiceFactory.providesAlarmService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.calravel.pma.common.uid.AppUidProvider 
          return (T) AppModule_ProvideUidProviderFactory.provideUidProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.calravel.model.Model 
          // Eight inputs. Reaching pbsPassportManagerProvider here builds PbsPassportManagerImpl
          // (case 10), which in turn builds MvaultImpl (case 11).
          return (T) AppModule_ProvideModelFactory.provideModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.provideRbmWebApiProvider.get(), singletonCImpl.provideRbmApiProvider.get(), singletonCImpl.provideRegistrationModelImplProvider.get(), singletonCImpl.provideCacheRecordDaoProvider.get(), singletonCImpl.pbsPassportManagerProvider.get(), singletonCImpl.provideSettingsProvider.get());

          case 3: // com.calravel.pma.StationService 
          return (T) AppModule_ProvideStationServiceFactory.provideStationService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideRbmWebApiProvider.get(), singletonCImpl.provideSettingsProvider.get());

          case 4: // com.calravel.rbm.api.RbmWebApi 
          return (T) AppModule_ProvideRbmWebApiFactory.provideRbmWebApi(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideRegistrationModelImplProvider.get());

          case 5: // com.calravel.pma.feature.registration.entity.RegistrationModelImpl 
          // Needs RbmApi and settings, both cached, so the registration model and the web API
          // built from it share them with InteractorImpl and Model.
          return (T) AppModule_ProvideRegistrationModelImplFactory.provideRegistrationModelImpl(singletonCImpl.provideRbmApiProvider.get(), singletonCImpl.provideSettingsProvider.get());

          case 6: // com.calravel.rbm.RbmApi 
          return (T) AppModule_ProvideRbmApiFactory.provideRbmApi();

          case 7: // com.calravel.configuration.SettingsProvider 
          return (T) AppModule_ProvideSettingsProviderFactory.provideSettingsProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 8: // com.calravel.pra.app.cache.CacheRecordDao 
          // Depends on the cached CacheDatabase, so this DAO and the database injected into the
          // App are backed by one database object.
          return (T) AppModule_ProvideCacheRecordDaoFactory.provideCacheRecordDao(singletonCImpl.provideCacheDatabaseProvider.get());

          case 9: // com.calravel.pra.app.cache.CacheDatabase 
          return (T) AppModule_ProvideCacheDatabaseFactory.provideCacheDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // com.calravel.pma.feature.pbs.passport.PbsPassportManagerImpl 
          // Reached only through pbsPassportManagerProvider, so it runs once. It shares MvaultImpl
          // and settings with the passport use cases.
          return (T) new PbsPassportManagerImpl(singletonCImpl.mvaultProvider.get(), singletonCImpl.provideSettingsProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 11: // com.calravel.pma.feature.pbs.passport.data.MvaultImpl 
          return (T) PbsManagerModule_MvaultFactory.mvault(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 12: // com.calravel.messaging.CloudMessaging 
          // Built from an Optional FirebaseMessaging, the AppDatabase (case 13), the station
          // service and the passport manager.
          return (T) AppModule_ProvideCloudMessagingFactory.provideCloudMessaging(singletonCImpl.optionalOfFirebaseMessaging(), singletonCImpl.provideAppDatabaseProvider.get(), singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.pbsPassportManagerProvider.get());

          case 13: // com.calravel.pma.app.data.db.AppDatabase 
          return (T) AppModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.calravel.pma.feature.nowplaying.entity.NowPlayingService 
          return (T) AppModule_ProvideNowPlayingServiceFactory.provideNowPlayingService(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // com.calravel.pma.feature.player.Player 
          // Eight inputs, all cached except the Context. The first call therefore also builds
          // Model and every binding Model needs.
          return (T) AppModule_ProvidePlayerFactory.providePlayer(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUidProvider.get(), singletonCImpl.provideStationsCacheServiceProvider.get(), singletonCImpl.provideNowPlayingServiceProvider.get(), singletonCImpl.provideNpServiceProvider.get(), singletonCImpl.provideModelProvider.get(), singletonCImpl.provideUnderwritingManagerProvider.get(), singletonCImpl.provideMetricsProvider.get());

          case 16: // com.calravel.service.StationsCacheService 
          return (T) AppModule_ProvideStationsCacheServiceFactory.provideStationsCacheService(singletonCImpl.provideSettingsProvider.get());

          case 17: // com.calravel.pma.feature.nowplaying.data.NpService 
          return (T) AppModule_ProvideNpServiceFactory.provideNpService();

          case 18: // com.calravel.component.UnderwritingManager 
          return (T) AppModule_ProvideUnderwritingManagerFactory.provideUnderwritingManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // com.calravel.model.MetricsModel 
          return (T) AppModule_ProvideMetricsFactory.provideMetrics(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 20: // com.calravel.pma.feature.player.service.MediaSessionHelper 
          // Goes through the MediaSessionHelperProvider module stored on the singleton. The third
          // argument is a new MediaSessionHelperForMedia1 around the cached case-21 helper.
          return (T) MediaSessionHelperProvider_ProvideMediaServiceHelperFactory.provideMediaServiceHelper(singletonCImpl.mediaSessionHelperProvider, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.mediaSessionHelperForMedia1());

          case 21: // com.calravel.pma.feature.player.service.media1.MediaSessionHelper 
          // Same four inputs as case 43. The media1 and media3 helpers are separate singletons
          // over one Player, StationService and notification manager.
          return (T) MediaSessionHelper_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePlayerProvider.get(), singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.pmaMediaNotificationManagerProvider.get());

          case 22: // com.calravel.pma.feature.player.view.PmaMediaNotificationManager 
          return (T) new PmaMediaNotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.calravel.pma.core.navigation.AppNavigation 
          // Takes the three-entry handler map; because this binding is cached, the map and its
          // handlers are built once.
          return (T) AppModule_ProvideAppNavigationFactory.provideAppNavigation(singletonCImpl.mapOfClassOfAndNavigationHandlerOf());

          case 24: // com.calravel.pma.feature.share.view.ShareSegmentNavigationHandler 
          return (T) new ShareSegmentNavigationHandler();

          case 25: // com.calravel.pma.feature.share.view.ShareLiveNavigationHandler 
          return (T) ShareLiveNavigationHandler_Factory.newInstance();

          case 26: // com.calravel.pma.feature.share.view.ShareVideoNavigationHandler 
          return (T) ShareVideoNavigationHandler_Factory.newInstance();

          case 27: // com.calravel.pra.initialization.Initialization 
          // Needs the station service and a new OnApplicationLaunchHook, which reaches the
          // account-deletion manager and through it Model.
          return (T) new Initialization(singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.onApplicationLaunchHook());

          case 28: // com.calravel.pma.feature.main.gateway.AccountDeletionManagerImpl 
          // Five inputs, including the account-deletion RemoteFileStorage (case 29), which in turn
          // needs its Config (case 30).
          return (T) new AccountDeletionManagerImpl(singletonCImpl.provideModelProvider.get(), singletonCImpl.remoteFileStorageAccountDeletionProvider.get(), singletonCImpl.provideSettingsProvider.get(), singletonCImpl.provideRbmApiProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 29: // com.calravel.pma.core.remotefilestorage.RemoteFileStorage 
          return (T) MainModule_RemoteFileStorageAccountDeletionFactory.remoteFileStorageAccountDeletion(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.googleCloudFileStorageConfigAccountDeletionProvider.get());

          case 30: // com.calravel.pma.feature.main.data.AccountDeletionGoogleCloudFileStorageConfig 
          return (T) new AccountDeletionGoogleCloudFileStorageConfig(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // com.calravel.pma.core.assembly.AppInitializer 
          // Gets a fresh ImmutableSet copy of the startup hooks, built once because this binding
          // is cached.
          return (T) AppModule_ProvideAppInitializerFactory.provideAppInitializer(singletonCImpl.setOfStartupHookOfApp());

          case 32: // com.calravel.pma.feature.underwriting.interactor.SendAnalyticOnPrerollUseCase 
          return (T) new SendAnalyticOnPrerollUseCase();

          case 33: // com.calravel.pma.feature.main.data.SelectedChannelIdMem 
          return (T) new SelectedChannelIdMem();

          case 34: // com.calravel.pma.feature.main.data.ConfigurationProvider 
          // Same construction as configurationProvider(), but this instance is reached through the
          // DoubleCheck in configurationRepoProvider, so it is built once.
          return (T) new ConfigurationProvider(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl 
          // Same three inputs as case 36, passed through MainModule.providePbsSsoApiImplNullable
          // instead of the constructor. The IO dispatcher comes from a static factory call each
          // time.
          return (T) singletonCImpl.mainModule.providePbsSsoApiImplNullable(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.pbsAuthFeatureConfiguration(), SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory.provideIoDispatcher());

          case 36: // com.calravel.pma.feature.pbs.auth.data.PbsSsoApiImpl 
          return (T) new PbsSsoApiImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.pbsAuthFeatureConfiguration(), SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory.provideIoDispatcher());

          case 37: // com.calravel.pma.feature.pbs.auth.data.PbsUserProfileApiImpl 
          // Uses the cached HttpClient from case 38 and its own new auth configuration.
          return (T) new PbsUserProfileApiImpl(SingletonScopeCoroutineDispatcherProvider_ProvideIoDispatcherFactory.provideIoDispatcher(), singletonCImpl.pbsAuthFeatureConfiguration(), singletonCImpl.provideHttpClientProvider.get());

          case 38: // com.calravel.pma.core.network.model.HttpClient 
          return (T) SingletonScopeProviders_ProvideHttpClientFactory.provideHttpClient();

          case 39: // com.calravel.pma.feature.player.data.LivePlayerFactoryTypeStorage 
          return (T) new LivePlayerFactoryTypeStorage();

          case 40: // com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase 
          // Takes the case-35 SSO API, so this use case works with whatever MainModule returned
          // there.
          return (T) singletonCImpl.mainModule.providePbsSsoLogoutNullable(singletonCImpl.providePbsSsoApiImplNullableProvider.get());

          case 41: // com.calravel.pma.core.remotefilestorage.RemoteFileStorage 
          // Mirrors case 29 but with the message-recording Config, so the two storages differ only
          // in configuration.
          return (T) MainModule_RemoteFileStorageRecordingsUploadFactory.remoteFileStorageRecordingsUpload(singletonCImpl.mainModule, ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.googleCloudFileStorageConfigMessageRecordingProvider.get());

          case 42: // com.calravel.pma.feature.main.data.MessageRecordingGoogleCloudFileStorageConfig 
          return (T) new MessageRecordingGoogleCloudFileStorageConfig(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 43: // com.calravel.pma.feature.player.service.media3.MediaSessionHelper 
          return (T) new MediaSessionHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePlayerProvider.get(), singletonCImpl.provideStationServiceProvider.get(), singletonCImpl.pmaMediaNotificationManagerProvider.get());

          // Cannot be reached while initialize uses only ids 0 to 43; an unknown id throws
          // AssertionError with the id as its message.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
