/*
 * Streams device locations from the platform location service as an Observable that keeps emitting
 * until disposed. Subscribing fetches the LocationManager, checks that GPS and network are on,
 * then uses one Handler to stagger update requests for each enabled provider and to post a
 * 15-second timeout that the first location cancels. Errors are built lazily as Runnables by the
 * err helpers. When an activity is present, a first "provider not found" error is answered once
 * with a settings dialog, and the source is subscribed again after the settings screen returns.
 */
package com.calravel.commons.android.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.commons.R;
import com.calravel.commons.android.app.ActivityResult;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.rx.RetryResolution;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The recovery logic compares error messages against these constants, so the text passed to err
 * and the text checked in recover must stay identical.
 */
@SuppressLint("MissingPermission")
class AndroidLocationProvider extends LocationProvider {

  private static final String E_PROVIDER_NOT_FOUND = "Provider not found";
  private static final String E_LOCATION_SERVICE_NOT_FOUND = "Location service not found";
  private static final String E_SETTINGS_DECLINED = "Settings declined";
  private static final String E_TIMEOUT = "No result from any location provider";

  /**
   * May be null, in which case setupRecovery adds no settings prompt and errors reach the
   * subscriber directly.
   */
  private final FragmentActivity mActivity;

  AndroidLocationProvider(FragmentActivity activity) {
    mActivity = activity;
  }

  @Override
  public Observable<Location> location() {
    return Observable.create(AndroidLocationProvider::setupProvider)
      .compose(this::setupRecovery);
  }

  /**
   * Runs once per subscription and fails with E_LOCATION_SERVICE_NOT_FOUND when the system service
   * lookup yields null.
   */
  private static void setupProvider(ObservableEmitter<Location> emitter) {
    getService().ifPresentOrElse(
        manager -> onService(manager, emitter),
        err(emitter, E_LOCATION_SERVICE_NOT_FOUND));
  }

  private static Optional<LocationManager> getService() {
    return Optional.ofNullable((LocationManager)BaseApp.getInstance().getSystemService(Context.LOCATION_SERVICE));
  }

  private static void onService(LocationManager manager, ObservableEmitter<Location> emitter) {
    // Both GPS and network must be enabled; otherwise the emitter fails at once with
    // E_PROVIDER_NOT_FOUND, which is the error recover turns into a settings prompt.
    if (isMainProvidersEnabled(manager)) {
      // Bound to the calling thread's Looper, so every scheduled request and the timeout run on
      // that thread.
      final var handler = new Handler();
      final var timeout = err(emitter, new TimeoutException(E_TIMEOUT));
      // Every delivered location removes the pending timeout, so the stream only fails on timeout
      // if nothing arrives within 15 seconds.
      final var listener = createAdapter(emitter, () -> handler.removeCallbacks(timeout));
      // A shared token for all posts, letting cancellation drop pending requests and the timeout
      // in one call.
      final var tag = new Object();
      // Providers are requested one after another, 5 seconds apart
      Stream.zip(getAllProviders(manager), getDelays(), Tuple::of)
        .peek(tuple -> {
          final var onStart = (Runnable)() ->
              manager.requestLocationUpdates(tuple.get1(), 0L, 0.0F, listener);
          handler.postAtTime(onStart, tag, tuple.get2());
        })
        .findLast()
        .executeIfAbsent(err(emitter, E_PROVIDER_NOT_FOUND));
      // With GPS, passive and network enabled, requests start at t, t+5s and t+10s and the timeout
      // fires at t+15s.
      handler.postAtTime(
          timeout,
          tag,
          SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(15));
      // Disposal unregisters the listener from every provider and drops any still-scheduled
      // request or timeout.
      emitter.setCancellable(() -> {
        manager.removeUpdates(listener);
        handler.removeCallbacksAndMessages(tag);
      });
    } else {
      err(emitter, E_PROVIDER_NOT_FOUND).run();
    }
  }

  private static boolean isMainProvidersEnabled(LocationManager manager) {
    return Stream.of(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
      .allMatch(manager::isProviderEnabled);
  }

  /**
   * Order sets priority: GPS is requested first, passive after 5 seconds, network after 10,
   * skipping disabled ones.
   */
  private static Stream<String> getAllProviders(LocationManager manager) {
    return Stream.of(LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER)
      .filter(manager::isProviderEnabled);
  }

  private static Stream<Long> getDelays() {
    // An endless uptime sequence, bounded only by zip with the finite provider stream.
    return Stream.iterate(SystemClock.uptimeMillis(), t -> t + TimeUnit.SECONDS.toMillis(5));
  }

  private static LocationListener createAdapter(ObservableEmitter<Location> emitter, Runnable onLocation) {
    return new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
        onLocation.run();
        emitter.onNext(location);
        // The location is emitted before it is passed to setLastKnown.
        setLastKnown(location);
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onProviderDisabled(String provider) {
      }
    };
  }

  private Observable<Location> setupRecovery(Observable<Location> source) {
    return mActivity != null ? source.retryWhen(recover(mActivity)) : source;
  }

  private static RetryResolution recover(FragmentActivity activity) {
    // Created once per location() call, so across all subscriptions of that observable only the
    // first provider-not-found error opens the settings prompt; later ones propagate.
    final var counter = new AtomicInteger(0);
    return observable -> observable.flatMap(error -> {
      if (E_PROVIDER_NOT_FOUND.equals(error.getMessage())
          && counter.incrementAndGet() == 1) {
        // Emitting the settings result tells retryWhen to resubscribe, which reruns setupProvider
        // with the possibly changed settings.
        return openSettings(activity);
      } else {
        return Observable.error(error);
      }
    });
  }

  private static Observable<ActivityResult> openSettings(FragmentActivity activity) {
    // Cancel fails with E_SETTINGS_DECLINED, which retryWhen passes on as the terminal error; OK
    // opens the location settings screen and waits for its result.
    return Completable.create(emitter ->
            new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.android_location_provider_settings_message))
                .setNegativeButton(
                    activity.getString(R.string.android_location_provider_cancel),
                    (dialog, which) -> emitter.onError(LangUtils.error(E_SETTINGS_DECLINED)))
                .setPositiveButton(
                    activity.getString(R.string.android_location_provider_ok),
                    (dialog, which) -> emitter.onComplete())
                .show())
      .andThen(Single.defer(() -> Ctx.startActivityForResult(activity, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))))
      .toObservable();
  }

  /**
   * Returns a deferred action so the same error can be passed as a callback or run directly.
   */
  private static Runnable err(ObservableEmitter<Location> emitter, String message) {
    return () -> emitter.onError(LangUtils.error(message));
  }

  private static Runnable err(ObservableEmitter<Location> emitter, Throwable error) {
    return () -> emitter.onError(error);
  }
}
