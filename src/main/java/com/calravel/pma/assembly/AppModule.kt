/*
 * Supplies the app-wide services to Hilt's singleton component. Most providers are @Singleton, so
 * each service is built on first injection and then shared. Hilt builds the parameters first:
 * SettingsProvider and RbmWebApi come before StationService, and StationService comes before the
 * model and CloudMessaging. The Firebase messaging and start-up hook providers are unscoped and
 * run whenever they are injected.
 */
package com.calravel.pma.assembly

import android.content.Context
import androidx.room.Room
import com.calravel.App
import com.calravel.commons.android.app.BaseApp
import com.calravel.component.UnderwritingManager
import com.calravel.configuration.SettingsProvider
import com.calravel.messaging.CloudMessaging
import com.calravel.model.MetricsModel
import com.calravel.model.Model
import com.calravel.model.impl.ModelImpl
import com.calravel.pma.StationService
import com.calravel.pma.app.data.db.AppDatabase
import com.calravel.pma.common.uid.AppUidProvider
import com.calravel.pma.core.assembly.AppInitializer
import com.calravel.pma.core.assembly.StartupHook
import com.calravel.pma.core.navigation.AppNavigation
import com.calravel.pma.core.navigation.NavigationHandler
import com.calravel.pma.core.navigation.NavigationRequest
import com.calravel.pma.feature.nowplaying.data.NpService
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.player.Player
import com.calravel.pma.feature.player.data.PlayerImpl
import com.calravel.pma.feature.registration.entity.RegistrationModelImpl
import com.calravel.pra.app.cache.CacheDatabase
import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.rbm.RbmApi
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.impl.RbmApiFactory
import com.calravel.service.StationsCacheService
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.jakewharton.threetenabp.AndroidThreeTen
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.Optional
import javax.inject.Singleton

/**
 * The app-wide bindings: settings, databases, the RBM APIs, the station service, the model, the
 * player with its now-playing services, navigation, messaging and the start-up hooks.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * One instance for the app, shared by StationService, the model and the other services given
     * it here.
     */
    @Provides @Singleton
    fun provideSettingsProvider(@ApplicationContext context: Context): SettingsProvider = SettingsProvider(context)

    /**
     * One RbmApi is built by the factory and shared by the registration model and the model.
     */
    @Provides @Singleton
    fun provideRbmApi(): RbmApi = RbmApiFactory().create()

    /**
     * Scoped, so the model below receives this same registration model.
     */
    @Provides @Singleton
    fun provideRegistrationModelImpl(rbmApi: RbmApi, settingsProvider: SettingsProvider): RegistrationModelImpl =
        RegistrationModelImpl(rbmApi, settingsProvider)

    @Provides @Singleton
    fun provideRbmWebApi(@ApplicationContext context: Context, registrationModel: RegistrationModelImpl): RbmWebApi = RbmWebApi()

    /**
     * A single instance matters: StationService keeps the loaded group, its load time and the
     * user's own stations in memory, so a second instance would load again and hold different
     * state.
     */
    @Provides @Singleton
    fun provideStationService(
        @ApplicationContext context: Context,
        rbmWebApi: RbmWebApi,
        settingsProvider: SettingsProvider,
    ): StationService = StationService(context, rbmWebApi, settingsProvider)

    /**
     * Room opens the file named CacheDatabase.NAME lazily, on its first query, not when this
     * provider runs.
     */
    @Provides @Singleton
    fun provideCacheDatabase(@ApplicationContext context: Context): CacheDatabase =
        Room.databaseBuilder(context, CacheDatabase::class.java, CacheDatabase.NAME).build()

    /**
     * The DAO comes from the one CacheDatabase, so every user of it reads and writes the same
     * store.
     */
    @Provides @Singleton
    fun provideCacheRecordDao(cacheDatabase: CacheDatabase): CacheRecordDao = cacheDatabase.keyValueDao()

    /**
     * One instance keeps a single connection and a single invalidation tracker for its `topic`
     * table across the app.
     */
    @Provides @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase = AppDatabase.build(context)

    @Provides @Singleton
    fun provideModel(
        @ApplicationContext context: Context,
        stationService: StationService,
        rbmWebApi: RbmWebApi,
        rbmApi: RbmApi,
        registrationModel: RegistrationModelImpl,
        cacheRecordDao: CacheRecordDao,
        pbsPassportManager: PbsPassportManager,
        settingsProvider: SettingsProvider,
    ): Model = ModelImpl(
        context, stationService, rbmWebApi, rbmApi, registrationModel, cacheRecordDao, pbsPassportManager, settingsProvider
    )

    @Provides @Singleton
    fun provideMetrics(@ApplicationContext context: Context): MetricsModel = MetricsModel(context)

    @Provides @Singleton
    fun provideUidProvider(@ApplicationContext context: Context): AppUidProvider = AppUidProvider()

    @Provides @Singleton
    fun provideUnderwritingManager(@ApplicationContext context: Context): UnderwritingManager = UnderwritingManager(context)

    /**
     * Only the credentials taken from the settings are passed on, not the settings themselves.
     */
    @Provides @Singleton
    fun provideStationsCacheService(settingsProvider: SettingsProvider): StationsCacheService =
        StationsCacheService(settingsProvider.credentialsProvider)

    @Provides @Singleton
    fun provideNpService(): NpService = NpService()

    /**
     * The cast holds only when the application class extends BaseApp; otherwise building this
     * service throws ClassCastException.
     */
    @Provides @Singleton
    fun provideNowPlayingService(@ApplicationContext context: Context): NowPlayingService =
        NowPlayingService(context as BaseApp)

    /**
     * Injecting Player for the first time builds its whole chain: the model with the station
     * service, the RBM APIs and settings, and the now-playing, underwriting and metrics services.
     */
    @Provides @Singleton
    fun providePlayer(
        @ApplicationContext context: Context,
        appUidProvider: AppUidProvider,
        stationsCacheService: StationsCacheService,
        nowPlayingService: NowPlayingService,
        npService: NpService,
        model: Model,
        underwritingManager: UnderwritingManager,
        metrics: MetricsModel,
    ): Player = PlayerImpl(
        context as BaseApp, appUidProvider, stationsCacheService, nowPlayingService, npService, model,
        underwritingManager, metrics
    )

    @Provides @Singleton
    fun provideAppNavigation(handlers: Map<Class<out NavigationRequest>, @JvmSuppressWildcards NavigationHandler<*>>): AppNavigation =
        AppNavigation(handlers)

    /** Present only where a Firebase app is set up; CloudMessaging works without it. */
    @Provides
    fun provideFirebaseMessaging(@ApplicationContext context: Context): Optional<FirebaseMessaging> =
        if (FirebaseApp.getApps(context).isEmpty()) Optional.empty() else Optional.of(FirebaseMessaging.getInstance())

    /**
     * Scoped while its Optional input is not, so the Firebase check runs once, when CloudMessaging
     * is first built.
     */
    @Provides @Singleton
    fun provideCloudMessaging(
        firebaseMessaging: Optional<FirebaseMessaging>,
        appDatabase: AppDatabase,
        stationService: StationService,
        pbsPassportManager: PbsPassportManager,
    ): CloudMessaging = CloudMessaging(firebaseMessaging, appDatabase, stationService, pbsPassportManager)

    /** ThreeTen's time-zone data, which the schedules read, is registered before anything runs. */
    @Provides
    fun provideStartupHookSet(): Set<@JvmSuppressWildcards StartupHook<App>> =
        setOf(StartupHook { app -> AndroidThreeTen.init(app) })

    @Provides @Singleton
    fun provideAppInitializer(hooks: Set<@JvmSuppressWildcards StartupHook<App>>): AppInitializer = AppInitializer(hooks)
}
