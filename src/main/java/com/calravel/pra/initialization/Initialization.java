/*
 * Holds back app startup until initialization finishes, and publishes its progress as State values
 * in a replaying subject that screens observe through getState. For each created activity,
 * ensureInitBefore sends screens outside the startup and sign-in set to InitialActivity until the
 * subject completes. The first call runs the launch hook, which then starts processStart on an io
 * thread. processStart waits for a network connection and then either asks for a station choice
 * or, for a branded build, loads the station group with retries and checks registration. Pushing
 * RETRY or RESTART_BRANDED into the subject re-runs part of the flow, and onComplete marks startup
 * as done.
 */
package com.calravel.pra.initialization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CustomTabMainActivity;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.calravel.App;
import com.calravel.R;
import com.calravel.activity.AddStationActivity;
import com.calravel.activity.InitialActivity;
import com.calravel.commons.android.app.DefaultActivityLifecycleCallbacks;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.func.trycatch.Try;
import com.calravel.model.StationUtils;
import com.calravel.pma.StationService;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.pma.feature.allegsw.membership.view.AllegswLoginIntegration;
import com.calravel.pma.feature.main.interactor.OnApplicationLaunchHook;
import com.calravel.pma.feature.registration.entity.FormConfig;
import com.calravel.pma.feature.registration.interactor.InteractorImpl;
import com.calravel.pma.feature.registration.view.RegistrationActivity;
import com.calravel.rbm.data.Station;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.reactivestreams.Publisher;

@Singleton
public class Initialization {

    private static final String TAG = "Initialization";

    /**
     * Five load attempts in total, five seconds apart; after the fifth failure the retry handler
     * completes, the Single fails and blockingGet throws.
     */
    private static final int LOADING_STATIONS_RETRY_ATTEMPTS = 5;
    private static final long LOADING_STATIONS_RETRY_DELAY_SEC = 5; // seconds
    /**
     * Bounds the whole wait for connectivity, so a device that stays offline for 10 seconds ends
     * in CONNECTION_ERROR.
     */
    private static final int WAITING_FOR_WIFI_TIMEOUT = 10 * 1000; // milliseconds

    private final StationService stationService;
    private final OnApplicationLaunchHook onApplicationLaunchHook;

    /**
     * hasValue means the flow has started and hasComplete means it has finished; new subscribers
     * receive the latest state at once.
     */
    private final BehaviorSubject<State> state = BehaviorSubject.create();

    @Inject
    public Initialization(final StationService stationService, final OnApplicationLaunchHook onApplicationLaunchHook) {
        this.stationService = stationService;
        this.onApplicationLaunchHook = onApplicationLaunchHook;
    }

    /**
     * Every activity created after this call passes through ensureInitBefore before it can be
     * used.
     */
    public void registerActivityOnCreateListener(final App application) {
        application.registerActivityLifecycleCallbacks(new DefaultActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
                ensureInitBefore(activity);
            }
        });
    }

    public void ensureInitBefore(final Activity activity) {
        if (this.state.hasComplete()) {
            return;
        }

        // Startup, registration and station screens, plus the Facebook and Google sign-in
        // activities, may open while initialization runs; any other activity is closed and
        // replaced by InitialActivity, and SINGLE_TOP avoids stacking a second copy on top of an
        // existing one.
        if (!(activity instanceof InitialActivity) && !(activity instanceof RegistrationActivity)
                && !(activity instanceof AddStationActivity)
                && !(activity instanceof FacebookActivity)
                && !(activity instanceof CustomTabMainActivity)
                && !(activity instanceof SignInHubActivity)) {
            activity.finish();
            activity.startActivity(new Intent(activity, InitialActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Only the first call starts the flow; later calls only redirect.
        if (this.state.hasValue()) {
            return;
        }

        final var state = this.state;

        // STARTED is emitted before the hook runs, so hasValue is already true for any activity
        // created while the hook is still working.
        state.onNext(State.STARTED);
        // Only the third callback starts loading; the first two just publish the account-deletion
        // states.
        onApplicationLaunchHook.invoke(
                () -> state.onNext(State.ACCOUNT_DELETION_IN_PROGRESS),
                () -> state.onNext(State.ACCOUNT_DELETION_DONE),
                () -> {
                    // processStart blocks on polling and network calls, so it runs on an io
                    // thread.
                    Completable.fromAction(() -> processStart(state))
                            .subscribeOn(Schedulers.io())
                            .subscribe();

                    // RESTART_BRANDED reruns the branded start on the main thread with the saved
                    // station id, while RETRY reruns processStart on an io thread.
                    state.filter(State.RESTART_BRANDED::equals)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(v -> startBranded(App.getSettings().getStationId(), state));

                    state.filter(State.RETRY::equals)
                            .observeOn(Schedulers.io())
                            .subscribe(v -> processStart(state));
                });
    }

    private void processStart(final Subject<State> state) {
        // For an authorized user, stored credentials are installed as HTTP basic auth before any
        // request is made.
        if (App.ctx().model().isRbmUserAuthorized()) {
            Httpx.installBasicAuthenticator(App.getSettings().getUserLogin(), App.getSettings().getUserPassword());
        }
        App.ctx();

        final var snapshot = App.getSettings();

        // A resource value of 0 means the build has no branded station.
        final var brandStationId = getBrandStationId();
        final var brandStationInvolved = brandStationId != 0;

        final var stationIdChanged = snapshot.getStationId() != brandStationId;
        final int stationId;
        // With brand 12 and saved 7, stationId becomes 12 and the saved setting is overwritten;
        // with brand 0, the saved id is used as is.
        if (brandStationInvolved) {
            stationId = brandStationId;
            if (stationIdChanged) {
                // set default station if provided one differs from selected
                snapshot.setStationId(stationId);
            }
        } else {
            stationId = snapshot.getStationId();
        }

        // Checks online status every second from time zero; each subscriber gets its own polling
        // sequence.
        final Observable<Boolean> onNetworkChange = Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(tick -> App.isDeviceOnline());

        // WAITING_FOR_CONNECTION is emitted only when this poll is subscribed, which happens when
        // the first check finds the device offline; CONNECTION_ESTABLISHED follows at the first
        // online tick.
        final var firstOnlineNetworkChangeOrError = onNetworkChange
                .filter(v -> v == Boolean.TRUE)
                .firstOrError()
                .doOnSubscribe(d -> {
                    state.onNext(State.WAITING_FOR_CONNECTION);
                })
                .doOnSuccess(v -> {
                    state.onNext(State.CONNECTION_ESTABLISHED);
                });

        final var stationInvolved = brandStationInvolved; // copy before lambda
        // If the device is online at the first tick, the flow continues at once with no waiting
        // states; otherwise the empty result switches to the second poll. The timeout covers both
        // cases, and a timeout reaches the error handler.
        onNetworkChange.firstElement()
                .filter(v -> v == Boolean.TRUE)
                .switchIfEmpty(firstOnlineNetworkChangeOrError)
                .ignoreElement()
                .timeout(WAITING_FOR_WIFI_TIMEOUT, TimeUnit.MILLISECONDS)
                // The blocking start leaves the poll's thread: the poll's first tick can run before
                // its own disposable is set, and setting it then interrupts that thread
                .observeOn(Schedulers.io())
                .subscribe(() -> {
                            // A failure from startBranded, such as running out of load retries,
                            // becomes CONNECTION_ERROR; without a brand station the UI is asked to
                            // pick a station.
                            if (stationInvolved) {
                                try {
                                    startBranded(stationId, state);
                                } catch (final Exception e) {
                                    logError(e);
                                    state.onNext(State.CONNECTION_ERROR);
                                }
                            } else {
                                state.onNext(State.REQUESTING_STATION_SELECTION);
                            }
                        },
                        error -> {
                            logError(error);
                            state.onNext(State.CONNECTION_ERROR);
                        });
    }

    private void startBranded(final int stationId, final Subject<State> state) {
        // A failure of the daily user check is only logged and does not stop startup.
        final Try<Void> checkyAllegswUserState = Try.run(AllegswLoginIntegration::ensureUserStatusOnDaylyBasis);
        if (checkyAllegswUserState.isFailure()) {
            Log.e(TAG, "error checking AllegswLoginIntegration", checkyAllegswUserState.getException());
        }

        // Blocks until the group loads or the retries run out, and throws in the latter case.
        loadStationGroup(stationId, state);
        final Try<FormConfig> checkLoginResult = checkRegistration();
        // A pending registration form with no alarm due leaves the subject open, so activities
        // keep being redirected; any other outcome, including a failed check, completes
        // initialization.
        if (checkLoginResult.isSuccess() && checkLoginResult.get() != null && !AlarmService.shouldPlayAlarm) {
            StationUtils.isStreamsChanged = false;
            state.onNext(State.REQUESTING_REGISTRATION);
        } else {
            state.onComplete();
        }
    }

    private Try<FormConfig> checkRegistration() {
        return new InteractorImpl()
                .checkLogin();
    }

    private void loadStationGroup(final int stationId, final Subject<State> state) {
        // Counts failures so that SERVICE_ERROR_RETRY is emitted for failures 1 to 4 but not the
        // fifth, in step with the handler's own counter.
        final AtomicInteger retryCount = new AtomicInteger();
        // fromCallable runs again on every retry, so each attempt makes a fresh blocking request;
        // checked exceptions are wrapped because the callable rethrows them unchecked.
        for (final Station station : Single.<List<Station>>fromCallable(() -> {
            try {
                return stationService.getStationGroup().blockingGet().getStations();
            } catch (final Exception e) {
                Log.w(TAG, "loadStationGroup", e);
                throw new RuntimeException(e);
            }
        })
                .doOnError(e -> {
                    if (retryCount.incrementAndGet() != LOADING_STATIONS_RETRY_ATTEMPTS) {
                        state.onNext(State.SERVICE_ERROR_RETRY);
                    }
                })
                .retryWhen(countAndWait(LOADING_STATIONS_RETRY_ATTEMPTS,
                        LOADING_STATIONS_RETRY_DELAY_SEC, TimeUnit.SECONDS, Schedulers.newThread()))
                .blockingGet()) {
            // Saves the name of the station whose id matches; if none matches, the stored name is
            // left unchanged.
            if (station.getId() == stationId) {
                App.getSettings().setStationName(station.getName());
                break;
            }
        }
    }

    /**
     * Protected, so a subclass can supply a different id.
     */
    protected int getBrandStationId() {
        return Res.intg(R.integer.stationId);
    }

    /**
     * retryWhen handler: each error passes through the attempt counter, passing errors are logged
     * and delayed by a timer whose tick triggers the retry, and once the counter stops them the
     * handler completes and the retries end.
     */
    private static Function<Flowable<Throwable>, Publisher<?>> countAndWait(
            final int attempts, final long duration, final TimeUnit timeUnit, final Scheduler scheduler) {
        return errors -> errors
                .takeWhile(createCounter(attempts))
                .doOnNext(Initialization::logError)
                .flatMap(createTimer(duration, timeUnit, scheduler));
    }

    /**
     * One counter is shared by every error of a handler, and the predicate turns false on the
     * maxAttempts-th error; with 5, errors 1 to 4 pass.
     */
    private static <T> Predicate<T> createCounter(final int maxAttempts) {
        final AtomicInteger attempts = new AtomicInteger();
        return error -> attempts.incrementAndGet() != maxAttempts;
    }

    private static <T> Function<T, Publisher<?>> createTimer(final long duration, final TimeUnit timeUnit, final Scheduler scheduler) {
        return error -> Flowable.timer(duration, timeUnit, scheduler);
    }

    private static void logError(final Throwable e) {
    }

    /**
     * Returns the subject itself, so callers can push RETRY or RESTART_BRANDED as well as observe
     * the states.
     */
    public Subject<State> getState() {
        return state;
    }

    /**
     * RETRY and RESTART_BRANDED are inputs that the flow reacts to; the other values report
     * progress or a result.
     */
    public enum State {
        ACCOUNT_DELETION_IN_PROGRESS,
        ACCOUNT_DELETION_DONE,
        REQUESTING_STATION_SELECTION,
        REQUESTING_REGISTRATION,
        @Deprecated RESTART_BRANDED,
        RETRY,
        WAITING_FOR_CONNECTION,
        CONNECTION_ESTABLISHED,
        CONNECTION_ERROR,
        SERVICE_ERROR_RETRY,
        STARTED,
    }

}
