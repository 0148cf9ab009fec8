/*
 * Wraps the segment details layout: a LinearLayout root holding a WebView, a progress bar and an
 * included toolbar sub-layout. The inflate overloads load the layout and pass the root to bind.
 * bind finds the three children by id, wraps the toolbar view in its own binding, and builds the
 * instance, or throws naming the first id it could not find.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class MainFragmentSegmentDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView contentWebView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Holds a nested binding rather than a view; the toolbar's children are reached through it.
   */
  @NonNull
  public final LayoutToolbarBinding toolbarRoot;

  private MainFragmentSegmentDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull WebView contentWebView, @NonNull ProgressBar progressBar,
      @NonNull LayoutToolbarBinding toolbarRoot) {
    this.rootView = rootView;
    this.contentWebView = contentWebView;
    this.progressBar = progressBar;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent only supplies layout params. If attachToParent is
    // true, the parent must not be null, because addView is then called on it.
    View root = inflater.inflate(R.layout.main_fragment_segment_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainFragmentSegmentDetailsBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    // Children are checked in this order, so if several are missing, the exception names the
    // earliest one, content_web_view before progress_bar.
    missingId: {
      id = R.id.content_web_view;
      WebView contentWebView = ViewBindings.findChildViewById(rootView, id);
      if (contentWebView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_root;
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      // Called only once the toolbar view exists. An exception thrown inside this nested bind
      // propagates unchanged instead of reaching the message below.
      LayoutToolbarBinding binding_toolbarRoot = LayoutToolbarBinding.bind(toolbarRoot);

      // The root must be a LinearLayout; otherwise the cast throws a ClassCastException.
      return new MainFragmentSegmentDetailsBinding((LinearLayout) rootView, contentWebView,
          progressBar, binding_toolbarRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
