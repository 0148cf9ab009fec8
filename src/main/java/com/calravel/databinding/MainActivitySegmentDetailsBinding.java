/*
 * Binds the segment details screen from a LinearLayout root. bind checks the ad container, the
 * content frame, the progress bar and the custom UnderwritingView in that order. It throws on the
 * first one not found, so every field of a built binding is non-null. The inflate overloads only
 * create the view tree and hand it to bind.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.view.UnderwritingView;

/**
 * The segment details screen: the page fragment's frame with its progress bar, and the bottom banner.
 */
public final class MainActivitySegmentDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adContainerView;

  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the app's own UnderwritingView, so the layout must declare that class under
   * underwriting_ad_view or the assignment from the generic lookup fails with a
   * ClassCastException.
   */
  @NonNull
  public final UnderwritingView underwritingAdView;

  private MainActivitySegmentDetailsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adContainerView, @NonNull FrameLayout contentRoot, @NonNull ProgressBar progressBar, @NonNull UnderwritingView underwritingAdView) {
    this.rootView = rootView;
    this.adContainerView = adContainerView;
    this.contentRoot = contentRoot;
    this.progressBar = progressBar;
    this.underwritingAdView = underwritingAdView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent until it is added
   * somewhere.
   */
  @NonNull
  public static MainActivitySegmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivitySegmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.main_activity_segment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivitySegmentDetailsBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.ad_container_view;
      FrameLayout adContainerView = ViewBindings.findChildViewById(rootView, id);
      if (adContainerView == null) {
        break missingId;
      }

      id = R.id.content_root;
      FrameLayout contentRoot = ViewBindings.findChildViewById(rootView, id);
      if (contentRoot == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor below means all four views were
      // found; the cast of rootView there also needs the layout's root to be a LinearLayout.
      id = R.id.underwriting_ad_view;
      UnderwritingView underwritingAdView = ViewBindings.findChildViewById(rootView, id);
      if (underwritingAdView == null) {
        break missingId;
      }

      return new MainActivitySegmentDetailsBinding((LinearLayout) rootView, adContainerView, contentRoot, progressBar, underwritingAdView);
    }
    // Reached only through a break; getResourceName resolves the id of the first absent view into
    // a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
