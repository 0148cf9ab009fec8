/*
 * Binds the About screen's views from its inflated RelativeLayout root. Both inflate overloads end
 * in bind, which finds the image, the two links and the version text in that order. It stops at
 * the first one absent, so a binding is only built with all four present. getRoot returns the same
 * RelativeLayout that was bound.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the About screen: the image, two links and the app's version.
 */
public final class MainActivityAboutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView link1;

  @NonNull
  public final TextView link2;

  @NonNull
  public final TextView versionText;

  private MainActivityAboutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image, @NonNull TextView link1, @NonNull TextView link2, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.image = image;
    this.link1 = link1;
    this.link2 = link2;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the parent shape the layout params without attaching; the
    // explicit addView below attaches only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.main_activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so breaking out leaves id on the first missing view.
    // With link2 and versionText both missing, the error names link2 because the search stops
    // there.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.link1;
      TextView link1 = ViewBindings.findChildViewById(rootView, id);
      if (link1 == null) {
        break missingId;
      }

      id = R.id.link2;
      TextView link2 = ViewBindings.findChildViewById(rootView, id);
      if (link2 == null) {
        break missingId;
      }

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      return new MainActivityAboutBinding((RelativeLayout) rootView, image, link1, link2, versionText);
    }
    // getResourceName turns the numeric id into its full resource name for the message; the
    // resulting NullPointerException reaches whoever called inflate or bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
