package com.calravel.pma.feature.main.view;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.calravel.app.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for WebActivity that fills its fields from the dependency graph once a Context is
 * available, before any subclass code can use them.
 */
public abstract class Hilt_WebActivity extends BaseActivity {
  /**
   * Set on the first inject() call and never cleared, so the fields are filled only once per
   * instance.
   */
  private boolean injected = false;

  Hilt_WebActivity() {
    _initHiltInternal();
  }

  /**
   * ComponentActivity runs context-available listeners inside its onCreate, so the fields are
   * filled within super.onCreate().
   */
  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((WebActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectWebActivity((WebActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
