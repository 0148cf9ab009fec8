/*
 * Wraps the add-new thumbnail layout, whose root is a FrameLayout with no children that need
 * binding. The inflate overloads load the layout and bind only wraps the root.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class ThumbnailAddNewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ThumbnailAddNewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ThumbnailAddNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ThumbnailAddNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.thumbnail_add_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does no lookups here, so the only failures it can raise come from a null or
    // non-FrameLayout root.
    return bind(root);
  }

  @NonNull
  public static ThumbnailAddNewBinding bind(@NonNull View rootView) {
    // Checked explicitly because there are no child lookups that would otherwise touch the root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than FrameLayout throws a ClassCastException here.
    return new ThumbnailAddNewBinding((FrameLayout) rootView);
  }
}
