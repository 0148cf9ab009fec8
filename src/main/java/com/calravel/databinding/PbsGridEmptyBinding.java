package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

/**
 * Holds the empty-day message of the day list; the root itself is the message.
 */
public final class PbsGridEmptyBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView empty;

  /**
   * Both parameters receive the same view from bind.
   */
  private PbsGridEmptyBinding(@NonNull TextView rootView,
      @NonNull TextView empty) {
    this.rootView = rootView;
    this.empty = empty;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsGridEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsGridEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred so the returned view is the TextView itself, which bind casts.
    View root = inflater.inflate(R.layout.pbs_grid_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsGridEmptyBinding bind(@NonNull View rootView) {
    // The root is the message view itself, so there is nothing to look up.
    TextView empty = (TextView) rootView;
    // A root of any other class throws ClassCastException at the cast above; root and empty are
    // the same object.
    return new PbsGridEmptyBinding(empty, empty);
  }
}
