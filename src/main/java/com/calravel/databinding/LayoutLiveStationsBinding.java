/*
 * Wraps a LinearLayout that holds a PagedTabsView and a CirclePageIndicator, and exposes them as
 * the final fields tabs and pageIndicator. Both inflate overloads delegate to bind. bind resolves
 * page_indicator first, then tabs, and throws on the first that is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.common.android.widget.CirclePageIndicator;
import com.calravel.pma.feature.main.view.PagedTabsView;

/**
 * The live tab's station tabs with the page dots under them.
 */
public final class LayoutLiveStationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final PagedTabsView tabs;

  private LayoutLiveStationsBinding(@NonNull LinearLayout rootView, @NonNull CirclePageIndicator pageIndicator, @NonNull PagedTabsView tabs) {
    this.rootView = rootView;
    this.pageIndicator = pageIndicator;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveStationsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes from the XML are not applied and the view
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveStationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params at this point. Attaching happens through addView, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_live_stations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveStationsBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      // page_indicator is looked up before tabs, so a layout missing both reports page_indicator.
      id = R.id.page_indicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.tabs;
      // If the view with this id is not a PagedTabsView, the implicit cast throws
      // ClassCastException instead of the missing-id error.
      PagedTabsView tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The cast to LinearLayout is reached only after both children are found.
      return new LayoutLiveStationsBinding((LinearLayout) rootView, pageIndicator, tabs);
    }
    // id holds the id whose lookup returned null, and getResourceName turns it into a name of the
    // form package:id/tabs for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
