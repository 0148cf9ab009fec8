/*
 * Gives the foreground service a lazily built service component and injects ForegroundService
 * through it. onCreate runs the injection before LifecycleService's own onCreate, so fields are
 * set before any lifecycle work.
 */
package com.calravel.pma.feature.player.service.media1;

import androidx.lifecycle.LifecycleService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for ForegroundService that fills its fields from the dependency graph in onCreate, before the
 * subclass's own onCreate code runs.
 */
public abstract class Hilt_ForegroundService extends LifecycleService implements GeneratedComponentManagerHolder {
  /**
   * volatile, together with the lock below, lets the double-checked creation give every thread the
   * same fully built manager.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  /**
   * The injected flag makes later calls do nothing, so the fields are filled at most once per
   * service.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ForegroundService_GeneratedInjector) this.generatedComponent()).injectForegroundService(UnsafeCasts.<ForegroundService>unsafeCast(this));
    }
  }
}
