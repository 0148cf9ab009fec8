/*
 * Wraps a FrameLayout holding an ImageView and exposes it as pledgeImageView. inflate builds the
 * tree and calls bind. bind looks up pledge_image_view and returns a binding only if it exists
 * under the root.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The toolbar's custom view on the live tab: the header logo in the centre and the pledge icon.
 */
public final class LayoutPledgeCenterImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView pledgeImageView;

  private LayoutPledgeCenterImageBinding(@NonNull FrameLayout rootView, @NonNull ImageView pledgeImageView) {
    this.rootView = rootView;
    this.pledgeImageView = pledgeImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes unapplied and the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params with attachToRoot false. attachToParent true then
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_pledge_center_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPledgeCenterImageBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.pledge_image_view;
      // The search covers only views below rootView, and the result is cast to ImageView. A
      // different class under this id throws ClassCastException.
      ImageView pledgeImageView = ViewBindings.findChildViewById(rootView, id);
      if (pledgeImageView == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after the image is found, so a missing image is reported
      // before a wrong root type.
      return new LayoutPledgeCenterImageBinding((FrameLayout) rootView, pledgeImageView);
    }
    // With a single lookup, the only name this message can contain is that of pledge_image_view,
    // in the form package:id/pledge_image_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
