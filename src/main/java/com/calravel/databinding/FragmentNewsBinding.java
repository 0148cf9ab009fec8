/*
 * Binds the news screen, a frame layout root, to its connection-problem layout, progress indicator
 * and expandable news list. inflate builds the tree from the layout resource and passes the root
 * to bind. bind finds the three children by id in that order and builds the binding only when all
 * are present. No child is optional: a missing one throws and is named in the error.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The news screen: feeds as groups of an expandable list, a progress indicator, and the connection problem notice.
 */
public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout connectionProblemLayout;

  @NonNull
  public final ProgressBar indicator;

  @NonNull
  public final ExpandableListView newsList;

  /**
   * Private; only bind calls it, with views it has already found.
   */
  private FragmentNewsBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout connectionProblemLayout, @NonNull ProgressBar indicator, @NonNull ExpandableListView newsList) {
    this.rootView = rootView;
    this.connectionProblemLayout = connectionProblemLayout;
    this.indicator = indicator;
    this.newsList = newsList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, which leaves the root detached and without a container's layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a given parent only supplies layout parameters, and addView below
    // attaches the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.connection_problem_layout;
      LinearLayout connectionProblemLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionProblemLayout == null) {
        break missingId;
      }

      id = R.id.indicator;
      ProgressBar indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.news_list;
      // The lookup's type comes from the variable, so a view with this id that is not an
      // expandable list fails with a class cast error.
      ExpandableListView newsList = ViewBindings.findChildViewById(rootView, id);
      if (newsList == null) {
        break missingId;
      }

      // The root is cast only after the three lookups succeed.
      return new FragmentNewsBinding((FrameLayout) rootView, connectionProblemLayout, indicator, newsList);
    }
    // id still holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
