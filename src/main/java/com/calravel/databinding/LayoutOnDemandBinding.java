/*
 * Wraps a LinearLayout holding tabs, a page indicator, a RecyclerView, a ListView inside a
 * container, a side index and a ProgressBar, and exposes all seven as final fields. inflate builds
 * the tree and delegates to bind. bind resolves the seven ids in a fixed order and constructs the
 * binding only when every one is found. All lookups run against the root, so list and sideIndex
 * are found wherever they sit below it, not only inside listContainer.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.common.android.widget.CirclePageIndicator;
import com.calravel.pma.feature.main.view.PagedTabsView;

/**
 * Holds the on-demand tab: station tabs, the program grid, and the program list with its letter index.
 */
public final class LayoutOnDemandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PagedTabsView indicator;

  @NonNull
  public final CirclePageIndicator pageIndicator;

  @NonNull
  public final RecyclerView newsGrid;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final ListView list;

  @NonNull
  public final LinearLayout sideIndex;

  @NonNull
  public final ProgressBar progressBar;

  private LayoutOnDemandBinding(@NonNull LinearLayout rootView, @NonNull PagedTabsView indicator, @NonNull CirclePageIndicator pageIndicator, @NonNull RecyclerView newsGrid, @NonNull LinearLayout listContainer, @NonNull ListView list, @NonNull LinearLayout sideIndex, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.pageIndicator = pageIndicator;
    this.newsGrid = newsGrid;
    this.listContainer = listContainer;
    this.list = list;
    this.sideIndex = sideIndex;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes unapplied. The three-argument overload
    // gives the root params from its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOnDemandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false resolves layout params without attaching. addView
    // does the attaching, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_on_demand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnDemandBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // indicator is looked up first, so a layout missing several views reports indicator.
      id = R.id.indicator;
      PagedTabsView indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      CirclePageIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.news_grid;
      // The lookup casts to RecyclerView. A view with this id but a different class throws
      // ClassCastException rather than the missing-id error.
      RecyclerView newsGrid = ViewBindings.findChildViewById(rootView, id);
      if (newsGrid == null) {
        break missingId;
      }

      id = R.id.list_container;
      LinearLayout listContainer = ViewBindings.findChildViewById(rootView, id);
      if (listContainer == null) {
        break missingId;
      }

      id = R.id.list;
      // Searched from rootView, not from listContainer, so this succeeds for any ListView with
      // this id anywhere below the root.
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.side_index;
      LinearLayout sideIndex = ViewBindings.findChildViewById(rootView, id);
      if (sideIndex == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all seven lookups succeed.
      return new LayoutOnDemandBinding((LinearLayout) rootView, indicator, pageIndicator, newsGrid, listContainer, list, sideIndex, progressBar);
    }
    // For example, a layout without side_index passes the first five lookups, and the message
    // names side_index.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
