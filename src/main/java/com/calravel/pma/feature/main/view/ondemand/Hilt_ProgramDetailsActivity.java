package com.calravel.pma.feature.main.view.ondemand;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.calravel.app.BaseActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for ProgramDetailsActivity that fills its fields from the dependency graph once a Context is
 * available, before any subclass code can use them.
 */
public abstract class Hilt_ProgramDetailsActivity extends BaseActivity {
  private boolean injected = false;

  Hilt_ProgramDetailsActivity() {
    // Context-available listeners fire during onCreate, so fields are set before the subclass's
    // onCreate code that runs after its super call.
    _initHiltInternal();
  }

  /**
   * Injection waits for the context-available callback, because the component cannot be reached
   * from the constructor.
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
    // The flag keeps injection to one pass even if inject() is called again.
    if (!injected) {
      // The flag is set before the component is reached, so a re-entrant call does nothing.
      injected = true;
      ((ProgramDetailsActivity_GeneratedInjector) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).injectProgramDetailsActivity((ProgramDetailsActivity) UnsafeCasts.unsafeCast(this));
    }
  }
}
