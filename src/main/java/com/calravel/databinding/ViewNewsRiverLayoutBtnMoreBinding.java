/*
 * Wraps a layout made of a single TextView, which is both the root and the read-more view. The
 * inflate overloads load the layout and pass it to bind. bind only checks for null and casts, with
 * no child lookups.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calravel.R;

public final class ViewNewsRiverLayoutBtnMoreBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Refers to the same object as rootView, so changing one changes the other.
   */
  @NonNull
  public final TextView readMore;

  private ViewNewsRiverLayoutBtnMoreBinding(@NonNull TextView rootView,
      @NonNull TextView readMore) {
    this.rootView = rootView;
    this.readMore = readMore;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNewsRiverLayoutBtnMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNewsRiverLayoutBtnMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent supplies layout params. attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.view_news_river_layout_btn_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNewsRiverLayoutBtnMoreBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the read-more view, so it is cast directly rather than searched for by
    // id. A root of another type throws a ClassCastException.
    TextView readMore = (TextView) rootView;

    return new ViewNewsRiverLayoutBtnMoreBinding((TextView) rootView, readMore);
  }
}
