/*
 * Binds the news river page's views: the list, the empty-state text, the chip filter and the
 * progress bar. The layout adds these directly into a parent view instead of a root of its own.
 * inflate puts the children into the given parent and binds that parent; bind can also wrap a
 * parent that already holds them. Views are found by id under the root in the order content,
 * empty, filter, progress bar, and the object is built only when all four exist.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.common.android.widget.HorizontalChipFilterView;

/**
 * The news river page, merged into its NewsRiverPageView as two children: the filter panel and the list frame.
 */
public final class ViewNewsRiverBinding implements ViewBinding {
  /**
   * The parent the children were added into, kept as a plain View so any parent type works.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView content;

  @NonNull
  public final TextView empty;

  @NonNull
  public final HorizontalChipFilterView filter;

  @NonNull
  public final ProgressBar progressBar;

  private ViewNewsRiverBinding(@NonNull View rootView, @NonNull RecyclerView content, @NonNull TextView empty, @NonNull HorizontalChipFilterView filter, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.content = content;
    this.empty = empty;
    this.filter = filter;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout's root is a merge tag: its views are added to the parent, which becomes the root.
   */
  @NonNull
  public static ViewNewsRiverBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The check also runs for callers that ignore the annotation, so null fails here before
    // inflation.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_news_river, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNewsRiverBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.content;
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.filter;
      HorizontalChipFilterView filter = ViewBindings.findChildViewById(rootView, id);
      if (filter == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // No cast: the root is whatever view was passed in.
      return new ViewNewsRiverBinding(rootView, content, empty, filter, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
