/*
 * Binds one row of the edit-stations list, a linear layout root, to its drag handle, station name
 * and logo image. inflate builds the row from the layout resource, attaches it to the parent only
 * when asked, and passes the root to bind. bind looks up the three children in the order drag
 * handle, name, logo, and throws naming the first missing id. The root is cast to a linear layout
 * only after all three are found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds one row of the edit-stations list: the station's logo, its name and the drag handle.
 */
public final class EditStationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final TextView editStationName;

  @NonNull
  public final ImageView iconImageView;

  /**
   * Private; every binding comes from bind with all three views found.
   */
  private EditStationItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView dragHandle, @NonNull TextView editStationName, @NonNull ImageView iconImageView) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.editStationName = editStationName;
    this.iconImageView = iconImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditStationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditStationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView below is used instead, so the binding's root is
    // always the row itself, not the parent.
    View root = inflater.inflate(R.layout.edit_station_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditStationItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.edit_station_name;
      TextView editStationName = ViewBindings.findChildViewById(rootView, id);
      if (editStationName == null) {
        break missingId;
      }

      // The field name matches this id exactly as it is spelled, while the other two fields turn
      // snake-case ids into camel case.
      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      return new EditStationItemBinding((LinearLayout) rootView, dragHandle, editStationName, iconImageView);
    }
    // id holds the last id tried, which is the missing one, since each lookup sets it before
    // searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
