/*
 * Injects StartupReceiver from the application-level component the first time onReceive runs. A
 * double-checked lock ensures that concurrent broadcasts inject only once.
 */
package com.calravel.pma.feature.alarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for StartupReceiver that fills its fields from the application's component on the first
 * broadcast it receives.
 */
public abstract class Hilt_StartupReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  /**
   * CallSuper: subclasses must call this before reading injected fields, as StartupReceiver does
   * before using alarmService.
   */
  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((StartupReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectStartupReceiver(UnsafeCasts.<StartupReceiver>unsafeCast(this));
          // Set after injection returns, so another thread never skips the lock while fields are
          // still unwritten.
          injected = true;
        }
      }
    }
  }
}
