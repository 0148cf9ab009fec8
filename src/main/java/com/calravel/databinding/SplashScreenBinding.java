/*
 * Holds the splash screen's views: the image, the progress bar and the station-choice button, each
 * a direct lookup with no nested bindings. Either inflate path ends in bind, which checks the
 * three ids in that order and builds the object only when all are found. A missing view ends in a
 * NullPointerException carrying its resource name, and a root that is not a FrameLayout fails the
 * cast.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the splash screen: its image, the progress while the app starts and the button to choose a station.
 */
public final class SplashScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView splashImageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button selectStation;

  private SplashScreenBinding(@NonNull FrameLayout rootView, @NonNull ImageView splashImageView, @NonNull ProgressBar progressBar, @NonNull Button selectStation) {
    this.rootView = rootView;
    this.splashImageView = splashImageView;
    this.progressBar = progressBar;
    this.selectStation = selectStation;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container; callers that need those
    // use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets the parent supply layout params without attaching the root.
    // Attaching, if asked, is the addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves the id of the first view not found.
    missingId: {
      id = R.id.splash_image_view;
      ImageView splashImageView = ViewBindings.findChildViewById(rootView, id);
      if (splashImageView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.select_station;
      Button selectStation = ViewBindings.findChildViewById(rootView, id);
      if (selectStation == null) {
        break missingId;
      }

      return new SplashScreenBinding((FrameLayout) rootView, splashImageView, progressBar, selectStation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
