/*
 * Binds a toggle panel's label, time and on/off switch to typed fields on an existing container.
 * inflate adds the layout's content to the given container and calls bind on it. bind looks up the
 * three children by id and either builds the binding or throws, naming the first one missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Label, time and on/off switch of a toggle panel, inflated into the panel itself.
 */
public final class AlarmItemLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView time;

  @NonNull
  public final Switch onOff;

  private AlarmItemLayoutBinding(@NonNull View rootView, @NonNull TextView label, @NonNull TextView time, @NonNull Switch onOff) {
    this.rootView = rootView;
    this.label = label;
    this.time = time;
    this.onOff = onOff;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout's root is a merge tag: its children are added to the parent, which becomes the
   * binding's root.
   */
  @NonNull
  public static AlarmItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The parent is checked at run time despite the annotation; a null parent throws with the
    // message "parent" before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the parent, and no overload exists without a parent.
    inflater.inflate(R.layout.alarm_item_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static AlarmItemLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.on_off;
      Switch onOff = ViewBindings.findChildViewById(rootView, id);
      if (onOff == null) {
        break missingId;
      }

      // The root is not cast, so any view holding all three children is accepted, including one
      // passed to bind directly without inflate.
      return new AlarmItemLayoutBinding(rootView, label, time, onOff);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
