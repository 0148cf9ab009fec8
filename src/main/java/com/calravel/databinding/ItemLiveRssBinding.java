/*
 * Binds a LinearLayout that holds a HorizontalChipFilterView, a RecyclerView and a ProgressBar.
 * Callers get a binding from inflate or bind. bind resolves filter, news_grid_view and
 * progress_bar in that order and passes them to the private constructor only when every one was
 * found. The fields are final, so each binding keeps pointing at the views of the one tree it was
 * built from.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.common.android.widget.HorizontalChipFilterView;

/**
 * An RSS station layout: its filter panel and the grid of items, with a progress bar while the feed loads.
 */
public final class ItemLiveRssBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HorizontalChipFilterView filter;

  @NonNull
  public final RecyclerView newsGridView;

  @NonNull
  public final ProgressBar progressBar;

  private ItemLiveRssBinding(@NonNull LinearLayout rootView, @NonNull HorizontalChipFilterView filter, @NonNull RecyclerView newsGridView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.filter = filter;
    this.newsGridView = newsGridView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveRssBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent drops the root's layout_ attributes. Use the other overload when the row's
    // size should come from its container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveRssBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root parent-specific layout params. The
    // following addView attaches it once, and it needs a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_live_rss, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveRssBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.filter;
      // The generic lookup casts to the declared type. A view with this id but a different class
      // therefore throws ClassCastException here instead of producing the missing-id error.
      HorizontalChipFilterView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.news_grid_view;
      RecyclerView newsGridView = ViewBindings.findChildViewById(rootView, id);
      if (newsGridView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The three children are found before the root is cast, so a missing child is reported ahead
      // of any wrong root type.
      return new ItemLiveRssBinding((LinearLayout) rootView, filter, newsGridView, progressBar);
    }
    // If progress_bar is the missing view, filter and news_grid_view were already found, and the
    // message names progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
