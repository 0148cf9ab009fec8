/*
 * Binds one program cell of the schedule grid from its LinearLayout root to the description text,
 * the image container and the title text. Either inflate overload hands the new tree to bind,
 * which builds a binding only after all three lookups succeed. Each call to bind runs the lookups
 * afresh and returns a new instance holding its own references.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds one program cell of the live tab's schedule grid; every child is required.
 */
public final class PbsVisualGridV2ItemProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView visualDescription;

  /**
   * A LinearLayout container rather than an ImageView; the layout must declare a LinearLayout
   * under visual_images or bind throws a ClassCastException.
   */
  @NonNull
  public final LinearLayout visualImages;

  @NonNull
  public final TextView visualTitle;

  private PbsVisualGridV2ItemProgramBinding(@NonNull LinearLayout rootView,
      @NonNull TextView visualDescription,
      @NonNull LinearLayout visualImages,
      @NonNull TextView visualTitle) {
    this.rootView = rootView;
    this.visualDescription = visualDescription;
    this.visualImages = visualImages;
    this.visualTitle = visualTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsVisualGridV2ItemProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsVisualGridV2ItemProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives layout params only; the false keeps inflate from attaching, and the check below
    // attaches only on request, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.pbs_visual_grid_v2_item_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsVisualGridV2ItemProgramBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    // Checked in the order description, images, title; with only the title missing, the first two
    // lookups pass and id is visual_title at the break.
    missingId: {
      id = R.id.visual_description;
      TextView visualDescription = ViewBindings.findChildViewById(rootView, id);
      if (visualDescription == null) {
        break missingId;
      }

      id = R.id.visual_images;
      LinearLayout visualImages = ViewBindings.findChildViewById(rootView, id);
      if (visualImages == null) {
        break missingId;
      }

      id = R.id.visual_title;
      TextView visualTitle = ViewBindings.findChildViewById(rootView, id);
      if (visualTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root.
      return new PbsVisualGridV2ItemProgramBinding((LinearLayout) rootView, visualDescription, visualImages, visualTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
