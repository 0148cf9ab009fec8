/*
 * Wraps a layout that consists of a single view with no children to look up. Both inflate
 * overloads end in bind, which only rejects a null root and stores the view for getRoot.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

/**
 * The line between the expanded player's seek bar and its controls; the layout is the one view.
 */
public final class LayoutPlayerExpandedSeparatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutPlayerExpandedSeparatorBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerExpandedSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the view's layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerExpandedSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params without attaching. attachToParent true requires a non-null
    // parent for addView.
    View root = inflater.inflate(R.layout.layout_player_expanded_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerExpandedSeparatorBinding bind(@NonNull View rootView) {
    // With no children to look up, a null root is the only failure left, and it is rejected with
    // the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No cast is made, so any View is accepted as the root.
    return new LayoutPlayerExpandedSeparatorBinding(rootView);
  }
}
