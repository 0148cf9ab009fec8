/*
 * Sets up process-wide libraries and makes the Hilt-injected services available to the rest of the
 * app. A static initializer runs once when the class loads. It sets up logging, the image resizer,
 * the RBM API client and the RxJava error handler. onCreate then sets the HTTP and player
 * defaults, installs the security provider and starts the image loader, alarms, Twitter, messaging
 * and startup work, in that order, once injection has filled the fields. A process lifecycle
 * observer keeps the visible flag in step with whether any activity is started. Static helpers
 * reach the single instance through ctx() to read services, build the User-Agent, show toasts,
 * check connectivity, and close or restart the process.
 */
package com.calravel;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.FacebookSdk;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.AndroidLogger;
import com.calravel.commons.android.Log;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.Arrays;
import com.calravel.commons.lang.LangUtils;
import com.calravel.component.UnderwritingManager;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;
import com.calravel.messaging.GoogleServices;
import com.calravel.messaging.MessagingService;
import com.calravel.model.AppComponents;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.player.SbtPlayer;
import com.calravel.pma.Keys;
import com.calravel.pma.StationService;
import com.calravel.pma.common.alarm.AlarmManager;
import com.calravel.pma.common.alarm.AlarmManagerContext;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.core.assembly.AppInitializer;
import com.calravel.pma.core.imageloader.CustomImageDownloader;
import com.calravel.pma.core.navigation.AppNavigation;
import com.calravel.pma.core.resizer.Resizer;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.nowplaying.data.NpService;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ProgramAlarmManager;
import com.calravel.pma.feature.player.Player;
import com.calravel.pma.feature.player.cast.CastHelper;
import com.calravel.pma.feature.player.service.MediaSessionHelper;
import com.calravel.pra.app.cache.CacheDatabase;
import com.calravel.pra.initialization.Initialization;
import com.calravel.rbm.RbmApi;
import com.calravel.service.StationsCacheService;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import dagger.hilt.android.HiltAndroidApp;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Main App class
 *
 * Helps to make accessible a lot of things without giving instance out of boundaries
 */
@HiltAndroidApp
public class App extends Hilt_App implements AppComponents {
    /**
     * Mirrors the build type constant, so it is fixed when the app is built and never changes at
     * runtime.
     */
    public static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * Action of the local broadcast that close() sends before any forced exit.
     */
    public static final String CLOSE_APPLICATION_EVENT = "close-application-event";
    /**
     * Target name given to createManager in onCreate for the alarm manager wrapped by
     * ProgramAlarmManager.
     */
    private static final String ALARM_TARGET_PROGRAM_MANAGER = "ProgramManager";
    private static final String TAG = "Public Radio App";

    /**
     * Installed as the image loader's defaults in initImageLoader. Each image fades in over 500
     * ms, and the target view is cleared before loading so a reused view shows no stale image.
     * Results are cached both in memory and on disk.
     */
    public static final DisplayImageOptions DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .displayer(new FadeInBitmapDisplayer(500))
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static final Keys keys = Keys.INSTANCE;
    /**
     * Written only by the process lifecycle observer registered in onCreate: true after the first
     * activity starts, false after the last one stops.
     */
    private boolean visible;
    /**
     * Released in onTerminate when it is non-null.
     */
    private Disposable autoRefreshService;
    /**
     * Built in onCreate, so getProgramAlarmManager returns null until the application has been
     * created.
     */
    private ProgramAlarmManager mProgramAlarmManager;

    public AppNavigation getNavigation() {
        return navigation;
    }

    /**
     * These fields are filled by Hilt inside super.onCreate(). Code that reads them earlier, such
     * as the static initializer, sees null.
     */
    @Inject AppNavigation navigation;
    @Inject AppUidProvider appUidProvider;
    @Inject Initialization initialization;
    @Inject NowPlayingService nowPlaying;
    @Inject SettingsProvider settingsProvider;
    @Inject CloudMessaging cloudMessaging;
    @Inject Player player;
    @Inject MediaSessionHelper mediaSessionHelper;
    @Inject UnderwritingManager underwritingManager;
    @Inject
    StationService stationService;

    @Deprecated
    @Inject
    StationsCacheService stationCacheService;
    @Inject MetricsModel mMetric;
    @Inject Model mModel;
    @Inject CacheDatabase mCacheDb;
    @Inject AlarmService alarmService;
    @Inject NpService npService;
    @Inject AppInitializer appInitializer;

    static {
        // Runs once at class load, before onCreate and before injection, so only static singletons
        // are configured here.
        Log.INSTANCE.setLogger(AndroidLogger.INSTANCE);
        // Each base URL can be overridden by a system property of the same name; otherwise the
        // built-in default applies.
        Resizer.INSTANCE.setBaseUrl(System.getProperty("resizer.baseUrl", "https://resize.radiobookmark.com/resizer/"));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Configure RBM Api client
        RbmApi.config.baseUrl = System.getProperty("rbm.baseUrl", "https://www.radiobookmark.com");
        // The API client calls this supplier when it needs the id. If no station group id is
        // available, orElseThrow raises an exception at that point rather than supplying a missing
        // id.
        RbmApi.config.brandStationIdSupplier = () ->
                StationService.getStationGroupId().orElseThrow();
        RbmApi.config.crashReporter = GoogleServices::reportCrash;

        // RxJava hands this handler errors that no subscriber can receive. Without a handler, such
        // errors go to the thread's uncaught exception handler and can end the process. The
        // UndeliverableException wrapper is removed first so the checks below see the real cause.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                e = e.getCause();
            }
            android.util.Log.w(TAG, "Undeliverable exception received", e);
            // Plain and I/O interruptions are only logged; every other error is also sent to crash
            // reporting.
            if (e instanceof InterruptedException) {
                return; // fine, irrelevant interruption
            }
            if (e instanceof InterruptedIOException) {
                return; // fine, irrelevant interruption
            }
            GoogleServices.reportCrash(e);
        });
    }

    /**
     * Main method to find current application instance
     * @return context
     */
    @Deprecated
    public static App ctx() {
        // Every static helper in this class goes through this cast, so it assumes the instance
        // BaseApp holds is this App.
        return (App) BaseApp.getInstance();
    }

    @Override
    public void onCreate() {
        // This call must come first, because Hilt's generated superclass injects the fields here.
        // initialization, alarmService, mediaSessionHelper and the other injected services used
        // below would otherwise be null.
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Global HTTP defaults are set before any request is made from here on: the shared
        // User-Agent and a read timeout of 30 000 ms.
        Httpx.Config.GLOBAL.userAgent = getUserAgent();
        Httpx.Config.GLOBAL.readTimeout = 30000L;
        // Runs before any networking so later TLS connections can use the installed provider. Its
        // failures are only logged, and startup carries on.
        installProviders();

        SbtPlayer.GlobalConfig.youtubeDevKey = Res.str(R.string.youtubeDeveloperKey);
        SbtPlayer.GlobalConfig.userAgent = getUserAgent();
        // The cast flag is set only when CastHelper reports casting is enabled for this context;
        // otherwise it keeps whatever value it already had.
        if (CastHelper.isEnabled(this)) {
            SbtPlayer.GlobalConfig.useCastRemoteFlag = true;
        }

        initImageLoader();

        // The alarm manager is created under the ProgramManager target and handed to
        // ProgramAlarmManager, which getProgramAlarmManager then exposes.
        AlarmManager alarmManager = AlarmManagerContext.getSharedInstance(this).createManager(ALARM_TARGET_PROGRAM_MANAGER);
        mProgramAlarmManager = new ProgramAlarmManager(this, alarmManager);
        // The alarm service is registered with this context before its locks are acquired.
        alarmService.register(this);
        alarmService.acquireLocks();

        Twitter.initialize(new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(android.util.Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitterConsumerKey), getString(R.string.twitterConsumerSecret)))
                .debug(true)
                .build());
        // Passes this application to the initialization component so it can be notified as
        // activities are created.
        initialization.registerActivityOnCreateListener(this);

        mediaSessionHelper.ensureServiceIsRunningForeground();

        // ProcessLifecycleOwner reports onStart when the first activity starts and onStop, after a
        // short delay, when the last one stops. visible therefore follows the whole app rather
        // than a single screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                setVisible(true);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                setVisible(false);
            }
        });
        // Messaging and startup work run last, after the player settings, alarms and lifecycle
        // tracking are in place.
        cloudMessaging.init();
        appInitializer.onStartup(this);
        MessagingService.createNotificationChannel(this);
    }

    private static void addHttpInterceptors(OkHttpClient.Builder httpClientBuilder) {
        httpClientBuilder.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC));
        httpClientBuilder.addNetworkInterceptor(new StethoInterceptor());
    }

    private void printHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                android.util.Log.d("KeyHash:", hash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {}
    }

    @Override
    public void onTerminate() {
        // The field can still be null here, hence the check before disposing.
        if (autoRefreshService != null) {
            autoRefreshService.dispose();
        }
        super.onTerminate();
    }

    public CacheDatabase cacheDb() {
        return mCacheDb;
    }

    public AlarmService getAlarmService() {
        return alarmService;
    }

    public static boolean isForeground() {
        // getMyMemoryState fills in the calling process's importance on the passed object. Both
        // the foreground and visible levels count, so a partly covered activity still reports as
        // foreground.
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        return myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    public static boolean isBackground() {
        return !isForeground();
    }

    /**
     * Ensures that the Conscrypt security provide is added to the application before
     * any networking takes place.
     */
    private void installProviders() {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            android.util.Log.e(TAG, "Can't repair Google Play Service", e);
        } catch (GooglePlayServicesNotAvailableException e) {
            android.util.Log.e(TAG, "Google Play Services not available.", e);
        }
    }

    /**
     * Returns a User-Agent used to access internet
     * @return a User-Agent string
     */
    public static String getUserAgentAppFlavor() {
        // Produces "segment/versionName (model; Android release)". For example, a device whose
        // Build.MODEL is "Pixel" gives "segment/versionName (Pixel; Android release)".
        return MessageFormat.format("{0}/{1} ({2}; {3} {4})",
                getUserAgentSegment(), getApplicationVersion(), Build.MODEL, "Android", Build.VERSION.RELEASE);
    }

    public static String getUserAgent() {
        return getUserAgentAppFlavor();
    }

    private static String getUserAgentOfSystem() {
        return System.getProperty("http.agent");
    }

    /**
     * Returns a User-Agent segment that depends on what application flavor is building
     */
    private static String getUserAgentSegment() {
        final String string = Res.str(R.string.app__user_agent_segment);
        // An empty resource falls back to a built-in segment, so the User-Agent never begins with
        // a bare slash.
        return string.isEmpty() ? "folkAlley" : string;
    }

    public AppUidProvider getAppUidProvider() {
        return appUidProvider;
    }

    public static String getApplicationName() {
        return ctx().getString(R.string.app_name);
    }

    public static String getApplicationVersion() {
        try {
            // Flag 0 requests no extra package data, since only versionName is read. When the
            // package cannot be found, the result is "" and the User-Agent reads "segment/ (model;
            // ...)".
            final PackageInfo packageInfo = ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static long toPositiveLong(int value) {
        return (value >= 0) ? value : (long) Integer.MAX_VALUE - value;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Package-private, so only the lifecycle observer in this class changes it.
     */
    void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Deprecated
    public static StationsCacheService getStationsService() {
        return ctx().stationCacheService();
    }

    public static SettingsProvider getSettings() {
        return ctx().settingsProvider;
    }

    /**
     * Prints a toast on UI thread if MAIN thread isn't available, then method returns NULL
     * @param text message
     */
    public static Toast toast(final CharSequence text) {
        // Every request is logged, whichever thread it comes from.
        android.util.Log.d(TAG, "App.toast(\"" + text + "\")");
        // On the main thread the toast is created, shown at once and returned to the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast toast = ToastKt.toast(ctx(), text);
            toast.show();
            return toast;
        } else {
            // Off the main thread the toast is created and shown later on the main looper, so the
            // caller gets null and cannot cancel it.
            new Handler(Looper.getMainLooper()).post(() -> ToastKt.toast(ctx(), text).show());
            return null;
        }
    }

    /** @see java.util.Formatter */
    public static void toast(int messageRes, Object... args) {
        // args are substituted by getString as format arguments; for example, a resource "%1$d
        // items" with argument 3 gives "3 items".
        toast(ctx().getString(messageRes, args));
    }

    private void initImageLoader() {
        // The loader uses two threads, a 100 MB disk cache and a 10 MB weak-reference memory
        // cache. Only one size of each image is kept in memory, and decoded images are limited to
        // 800 by 800 pixels for that cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(2)
                .diskCacheSize(LangUtils.units.MB(100))
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(800, 800) // default = device screen dimensions
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(LangUtils.units.MB(10))
                .defaultDisplayImageOptions(DISPLAY_IMAGE_OPTIONS)
                .imageDownloader(new CustomImageDownloader(this))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        ImageLoader.getInstance().init(config);
        // Turns off the image loader library's own logging.
        L.writeLogs(false);
    }

    public ProgramAlarmManager getProgramAlarmManager() {
        return mProgramAlarmManager;
    }

    @Override
    public Model model() {
        return mModel;
    }

    @Override
    @Deprecated
    public MetricsModel metrics() {
        return mMetric;
    }

    @Override
    public NowPlayingService nowPlaying() {
        return nowPlaying;
    }

    @Override @Deprecated
    public StationsCacheService stationCacheService() {
        return stationCacheService;
    }

    public StationService stationService() {
        return stationService;
    }

    @Override
    public Player player() {
        return player;
    }

    public UnderwritingManager getUnderwritingManager() {
        return underwritingManager;
    }

    public NpService nowPlayingLiveData() {
        return npService;
    }

    public Initialization getInitialization() {
        return initialization;
    }

    @Deprecated
    public static Player getAudioService() {
        return ctx().player;
    }

    /**
     * Closes the application and restarts it from the initial activity
     */
    public static void restart(Boolean... args) {
        // The second flag controls the toast and the first is passed to close as its force-exit
        // flag. Both are read through Arrays.getElement with true as the third argument.
        if (Arrays.getElement(args, 1, true)) {
            toast("Restarting...");
        }

        App.close(Arrays.getElement(args, 0, true));

        // The relaunch runs on a Timer thread after 750 ms. This is earlier than the 1000 ms exit
        // that close schedules when forced.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                final Intent intent = new Intent(ctx(), InitialActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx().startActivity(intent);
            }
        }, 750);
    }

    public static void restart(Context context) {
        // Gets the package's launch intent before any activity is finished.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Ctx.activity(context);
        	// The current activity's task affinity is finished first, then the launch intent is
        	// started, and the process is ended at once with System.exit.
        	if (activity != null) activity.finishAffinity();
        	context.startActivity(i);
        	System.exit(0);
    }

    /**
     * Fires an broadcast, {@code App.CLOSE_APPLICATION_EVENT}, and schedules application close
     */
    public static void close(Boolean... args) {
        // Defaults through Arrays.getElement with true as its third argument when no flag is
        // passed.
        final Boolean forceExit = Arrays.getElement(args, 0, true);

        // The broadcast is sent whether or not the process is forced to exit.
        ctx().sendLocalBroadcast(new Intent(CLOSE_APPLICATION_EVENT));
        if (forceExit) {
            // new Handler() binds to the calling thread's Looper, so a forced close must be
            // requested from a thread that has one. The exit runs 1000 ms later, after the
            // broadcast has gone out.
            new Handler().postDelayed(() -> Runtime.getRuntime().exit(0),1000L);
        }
    }

    public static boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which yields false.
        // A network that is still connecting already counts as online.
        return (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    public static boolean isAccessibilityWithTouchEnabled() {
        AccessibilityManager am = (AccessibilityManager) ctx().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing accessibility manager is treated as enabled, so callers assume accessibility
        // is on when the service cannot be read.
        return am == null || am.isEnabled();
    }

    public MediaSessionHelper getMediaSessionHelper() {
        return mediaSessionHelper;
    }


    /**
     *
     * @return An instance the Cloud Messaging service
     */
    public CloudMessaging getCloudMessaging() {
        return cloudMessaging;
    }
}
