/*
 * Declares the Dagger component tree that Hilt builds for the app: a root singleton component and
 * seven subcomponents covering the retained-activity, activity, view-model, fragment, view,
 * view-with-fragment and service lifetimes. A parent attaches each child through a small builder
 * module, and that module binds the child's Builder to the matching Hilt builder type. The parent
 * then implements the matching builder entry point, so Hilt's component managers can fetch that
 * builder at runtime and create the child. Each component also implements the injector interfaces
 * of the Android classes it serves, so a manager can cast the component and inject into that
 * object. Bindings installed on a child are visible only to that child and its descendants.
 */
package com.calravel;

import com.calravel.app.BaseActivity_GeneratedInjector;
import com.calravel.messaging.MessagingService_GeneratedInjector;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.assembly.HiltWrapper_AppModule;
import com.calravel.pma.feature.alarm.assembly.AlarmModule;
import com.calravel.pma.feature.alarm.presenter.AlarmToggleViewModel_HiltModules;
import com.calravel.pma.feature.alarm.presenter.SleepTimerToggleViewModel_HiltModules;
import com.calravel.pma.feature.alarm.view.AlarmFragment_GeneratedInjector;
import com.calravel.pma.feature.alarm.view.AlarmToggleFragment_GeneratedInjector;
import com.calravel.pma.feature.alarm.view.SleepTimerToggleFragment_GeneratedInjector;
import com.calravel.pma.feature.alarm.view.StartupReceiver_GeneratedInjector;
import com.calravel.pma.feature.main.assembly.HiltWrapper_MainModuleBindings;
import com.calravel.pma.feature.main.assembly.MainModule;
import com.calravel.pma.feature.main.presenter.AccountSettingsViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.MainActivityViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.PledgeIconViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsActivityViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel_HiltModules;
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel_HiltModules;
import com.calravel.pma.feature.main.view.AccountSettingsFragment_GeneratedInjector;
import com.calravel.pma.feature.main.view.HiltWrapper_NestedStationPickerController_InjectionEntryPoint;
import com.calravel.pma.feature.main.view.MainActivity_GeneratedInjector;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity_GeneratedInjector;
import com.calravel.pma.feature.main.view.SegmentDetailsFragment_GeneratedInjector;
import com.calravel.pma.feature.main.view.SegmentDetailsRssFragment_GeneratedInjector;
import com.calravel.pma.feature.main.view.VideoPlayerActivity_GeneratedInjector;
import com.calravel.pma.feature.main.view.WebActivity_GeneratedInjector;
import com.calravel.pma.feature.main.view.WebFragment_GeneratedInjector;
import com.calravel.pma.feature.main.view.live.LiveFragment_GeneratedInjector;
import com.calravel.pma.feature.main.view.ondemand.ProgramDetailsActivity_GeneratedInjector;
import com.calravel.pma.feature.messagerecording.presenter.MessageRecordingViewModel_HiltModules;
import com.calravel.pma.feature.messagerecording.view.MessageRecordingFragment_GeneratedInjector;
import com.calravel.pma.feature.messaging.assembly.HiltWrapper_FeatureModule;
import com.calravel.pma.feature.messaging.presenter.TopicListViewModel_HiltModules;
import com.calravel.pma.feature.messaging.view.TopicListFragment_GeneratedInjector;
import com.calravel.pma.feature.nowplaying.view.HiltWrapper_NowPlayingLargeView_Injection;
import com.calravel.pma.feature.pbs.auth.HiltWrapper_SingletonScopeBindings;
import com.calravel.pma.feature.pbs.auth.SingletonScopeCoroutineDispatcherProvider;
import com.calravel.pma.feature.pbs.auth.SingletonScopeProviders;
import com.calravel.pma.feature.pbs.mm.assembly.PresentationModule;
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity_GeneratedInjector;
import com.calravel.pma.feature.pbs.passport.LoginActivity_GeneratedInjector;
import com.calravel.pma.feature.pbs.passport.PbsAuthCfgProvider;
import com.calravel.pma.feature.pbs.passport.assembly.HiltWrapper_Bindings;
import com.calravel.pma.feature.pbs.passport.assembly.PbsManagerModule;
import com.calravel.pma.feature.player.assembly.PlayerModule;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel_HiltModules;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel_HiltModules;
import com.calravel.pma.feature.player.service.MediaSessionHelperProvider;
import com.calravel.pma.feature.player.service.media1.ForegroundService_GeneratedInjector;
import com.calravel.pma.feature.player.service.media1.MediaService_GeneratedInjector;
import com.calravel.pma.feature.player.view.ExperimentalFragment_GeneratedInjector;
import com.calravel.pma.feature.player.view.PlayerControlFragment_GeneratedInjector;
import com.calravel.pma.feature.player.view.SeekBarFragment_GeneratedInjector;
import com.calravel.pma.feature.registration.assembly.RegistrationModule;
import com.calravel.pma.feature.registration.presenter.RegistrationViewModel_HiltModules;
import com.calravel.pma.feature.registration.view.RegistrationActivity_GeneratedInjector;
import com.calravel.pma.feature.share.assembly.ShareModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holder for the nested component and module types. The two branches are SingletonC →
 * ActivityRetainedC → ActivityC → FragmentC → ViewWithFragmentC, with ViewModelC under
 * ActivityRetainedC and ViewC under ActivityC, and SingletonC → ServiceC.
 */
public final class App_HiltComponents {
  /**
   * Private so the holder is never instantiated; only its nested types matter.
   */
  private App_HiltComponents() {
  }

  /**
   * Leaf under FragmentC, reached through ViewWithFragmentCBuilderModule. Its graph is FragmentC's
   * plus nothing of its own, because it installs no modules and lists no injectors, so a view
   * built here sees fragment, activity and singleton bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Bound as ViewWithFragmentComponentBuilder in ViewWithFragmentCBuilderModule, which is the
     * type FragmentC's builder entry point hands to the view component manager.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC. It serves the thirteen fragments whose injector interfaces it implements,
   * and any fragment added to those needs its injector added here. ViewWithFragmentCBuilderModule
   * gives it a view-with-fragment child. The builder entry point it implements is what lets views
   * inside a fragment get that child, and FragmentEntryPoint gives fragments their default view
   * model factory.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements AlarmFragment_GeneratedInjector,
      AlarmToggleFragment_GeneratedInjector,
      SleepTimerToggleFragment_GeneratedInjector,
      AccountSettingsFragment_GeneratedInjector,
      SegmentDetailsFragment_GeneratedInjector,
      SegmentDetailsRssFragment_GeneratedInjector,
      WebFragment_GeneratedInjector,
      LiveFragment_GeneratedInjector,
      MessageRecordingFragment_GeneratedInjector,
      TopicListFragment_GeneratedInjector,
      ExperimentalFragment_GeneratedInjector,
      PlayerControlFragment_GeneratedInjector,
      SeekBarFragment_GeneratedInjector,
      FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Exposed to ActivityC as FragmentComponentBuilder through FragmentCBuilderModule, so the
     * fragment component manager can build one component per fragment.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC for views attached directly to an activity. Like ViewWithFragmentC it adds
   * no modules, so its bindings are exactly those of ActivityC and the components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound to ViewComponentBuilder in ViewCBuilderModule; ActivityC's
     * ViewComponentBuilderEntryPoint returns it.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, created per view model. Each BindsModule contributes one view
   * model's provider, and ViewModelFactoriesEntryPoint exposes that collection to the Hilt view
   * model factory. The same fifteen view models appear here and as KeyModule entries on
   * ActivityRetainedC. Adding or removing a view model in one list but not the other leaves a key
   * without a provider or a provider that is never looked up.
   */
  @Subcomponent(
      modules = {
          AccountSettingsViewModel_HiltModules.BindsModule.class,
          AlarmToggleViewModel_HiltModules.BindsModule.class,
          ExperimentalViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LiveFragmentViewModel_HiltModules.BindsModule.class,
          MainActivityViewModel_HiltModules.BindsModule.class,
          MessageRecordingViewModel_HiltModules.BindsModule.class,
          PlayerControlViewModel_HiltModules.BindsModule.class,
          PledgeIconViewModel_HiltModules.BindsModule.class,
          RegistrationViewModel_HiltModules.BindsModule.class,
          SeekBarViewModel_HiltModules.BindsModule.class,
          SegmentDetailsActivityViewModel_HiltModules.BindsModule.class,
          SegmentDetailsRssViewModel_HiltModules.BindsModule.class,
          SegmentDetailsViewModel_HiltModules.BindsModule.class,
          SleepTimerToggleViewModel_HiltModules.BindsModule.class,
          TopicListViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Bound to ViewModelComponentBuilder in ViewModelCBuilderModule, which ActivityRetainedC
    // installs; the view model factory uses it to build a fresh component for each view model it
    // creates.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC, built per activity instance. It installs the builder modules for
   * FragmentC and ViewC, so both are attached here. PresentationModule's bindings are therefore
   * reachable only from activities and the fragments and views beneath them.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          PresentationModule.class
      }
  )
  public abstract static class ActivityC implements BaseActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      SegmentDetailsActivity_GeneratedInjector,
      VideoPlayerActivity_GeneratedInjector,
      WebActivity_GeneratedInjector,
      ProgramDetailsActivity_GeneratedInjector,
      ShowActivity_GeneratedInjector,
      LoginActivity_GeneratedInjector,
      RegistrationActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // Bound to ActivityComponentBuilder in ActivityCBuilderModule; ActivityRetainedC's
    // ActivityComponentBuilderEntryPoint returns it to the activity component manager.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of SingletonC that sits between the application and each activity. It installs the
   * per-view-model KeyModule entries, the saved-state handle module and the retained lifecycle
   * module. Because it parents both ActivityC and ViewModelC, bindings installed here are shared
   * by an activity's components and its view models.
   */
  @Subcomponent(
      modules = {
          AccountSettingsViewModel_HiltModules.KeyModule.class,
          AlarmToggleViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ExperimentalViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          LiveFragmentViewModel_HiltModules.KeyModule.class,
          MainActivityViewModel_HiltModules.KeyModule.class,
          MessageRecordingViewModel_HiltModules.KeyModule.class,
          PlayerControlViewModel_HiltModules.KeyModule.class,
          PledgeIconViewModel_HiltModules.KeyModule.class,
          RegistrationViewModel_HiltModules.KeyModule.class,
          SeekBarViewModel_HiltModules.KeyModule.class,
          SegmentDetailsActivityViewModel_HiltModules.KeyModule.class,
          SegmentDetailsRssViewModel_HiltModules.KeyModule.class,
          SegmentDetailsViewModel_HiltModules.KeyModule.class,
          SleepTimerToggleViewModel_HiltModules.KeyModule.class,
          TopicListViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Bound to ActivityRetainedComponentBuilder in ActivityRetainedCBuilderModule; SingletonC's
    // builder entry point exposes it.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC, created per service, implementing four service injectors. Two of them are
   * both named MediaService_GeneratedInjector in different packages, so the media3 one is written
   * with its full package to avoid an import clash. It installs no modules of its own, so services
   * see singleton bindings only.
   */
  @Subcomponent
  public abstract static class ServiceC implements MessagingService_GeneratedInjector,
      ForegroundService_GeneratedInjector,
      MediaService_GeneratedInjector,
      com.calravel.pma.feature.player.service.media3.MediaService_GeneratedInjector, ServiceComponent,
      GeneratedComponent {
    /**
     * Bound to ServiceComponentBuilder in ServiceCBuilderModule; SingletonC's
     * ServiceComponentBuilderEntryPoint returns it to the service component manager.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AlarmModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          ApplicationContextModule.class,
          HiltWrapper_AppModule.class,
          HiltWrapper_Bindings.class,
          HiltWrapper_FeatureModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_MainModuleBindings.class,
          HiltWrapper_SingletonScopeBindings.class,
          MainModule.class,
          MediaSessionHelperProvider.class,
          PbsAuthCfgProvider.class,
          PbsManagerModule.class,
          PlayerModule.class,
          RegistrationModule.class,
          ShareModule.class,
          SingletonScopeCoroutineDispatcherProvider.class,
          SingletonScopeProviders.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements App_GeneratedInjector,
      Dependencies.HiltEntryPoint,
      StartupReceiver_GeneratedInjector,
      HiltWrapper_NestedStationPickerController_InjectionEntryPoint,
      HiltWrapper_NowPlayingLargeView_Injection,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }

  /**
   * Installing this module in FragmentC is what makes ViewWithFragmentC a child of FragmentC.
   * Removing it would leave FragmentC's builder entry point without a binding.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Aliases the concrete subcomponent builder as the Hilt builder interface, so callers only
     * need the interface type.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC, which makes FragmentC its child.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Satisfies ActivityC's FragmentComponentBuilderEntryPoint with FragmentC's own builder.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed on ActivityC beside FragmentCBuilderModule, so views and fragments share the
   * activity as their parent.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Satisfies ActivityC's ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC rather than ActivityC. Each view model component therefore
   * hangs off the retained component and never sees activity-scoped bindings.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Supplies the ViewModelComponentBuilder that the view model factory asks for.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed on ActivityRetainedC, which makes ActivityC its child.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Satisfies ActivityRetainedC's ActivityComponentBuilderEntryPoint.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed on SingletonC, which makes ActivityRetainedC a direct child of the root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Satisfies SingletonC's ActivityRetainedComponentBuilderEntryPoint.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed on SingletonC, which makes ServiceC a direct child of the root alongside
   * ActivityRetainedC.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Satisfies SingletonC's ServiceComponentBuilderEntryPoint.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
