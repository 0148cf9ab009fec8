/*
 * Gives SleepTimerToggleFragment its injected fields at attach time. The host context is wrapped
 * once, and the component of a lazily made FragmentComponentManager is cast to
 * SleepTimerToggleFragment_GeneratedInjector to do the injection. Handed-out contexts and layout
 * inflaters are wrappers bound to this fragment, so inflated views reach that component. The
 * default view-model factory is wrapped by DefaultViewModelFactories.
 */
package com.calravel.pma.feature.alarm.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.calravel.app.BaseFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base for SleepTimerToggleFragment that fills its fields from the fragment's component when the fragment is
 * attached, and gives it the graph's view-model factory.
 */
public abstract class Hilt_SleepTimerToggleFragment extends BaseFragment implements GeneratedComponentManagerHolder {
  private ContextWrapper componentContext;

  /**
   * Volatile so threads that skip the lock in componentManager still see a complete manager.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Touched only by the attach callbacks on the main thread, so a plain field is enough.
   */
  private boolean injected = false;

  Hilt_SleepTimerToggleFragment() {
    super();
  }

  /**
   * Attaching to the base first makes super.getContext available for the wrapper, and injection
   * finishes before onCreate.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    initializeComponentContext();
    inject();
  }

  private void initializeComponentContext() {
    if (componentContext == null) {
      // The fragment's views inflate through this wrapper, so they can reach its component.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
    }
  }

  /**
   * Null when not attached; otherwise the wrapper, built lazily if it does not exist yet.
   */
  @Override
  public Context getContext() {
    if (super.getContext() == null) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return LayoutInflater.from(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  /**
   * The first null check avoids locking after creation; the check under the lock stops a second
   * manager.
   */
  public final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag keeps injection to one pass, although both onAttach variants call it.
    if (!injected) {
      injected = true;
      ((SleepTimerToggleFragment_GeneratedInjector) generatedComponent()).injectSleepTimerToggleFragment(UnsafeCasts.<SleepTimerToggleFragment>unsafeCast(this));
    }
  }

  /**
   * Wraps the base factory rather than replacing it, so view models Hilt does not bind can still
   * come from the base.
   */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
