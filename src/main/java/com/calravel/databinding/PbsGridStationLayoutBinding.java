/*
 * Binds the station day list, a LinearLayout root holding ten required children. bind visits them
 * in alphabetical id order and throws for the first one missing, so the error names date_caption
 * if every child is absent. The child under empty is not kept as a view but wrapped in a
 * PbsGridEmptyBinding, whose own bind treats that view as the message TextView. All other children
 * are stored as found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.pbs.passport.view.SimpleTextBar;

/**
 * Holds the day list of a station's TV schedule; every child is required.
 */
public final class PbsGridStationLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateCaption;

  /**
   * A nested binding whose root and empty field are the same TextView, so either reference reaches
   * the message.
   */
  @NonNull
  public final PbsGridEmptyBinding empty;

  @NonNull
  public final Button leftButton;

  /**
   * Typed as the app's SimpleTextBar; another view class under navigation_bar makes bind fail with
   * a ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final SimpleTextBar navigationBar;

  @NonNull
  public final LinearLayout programSheet;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout stationLayouts;

  @NonNull
  public final LinearLayout timeSheet;

  /**
   * Private, so only bind creates instances, and only after all ten lookups have succeeded.
   */
  private PbsGridStationLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateCaption,
      @NonNull PbsGridEmptyBinding empty,
      @NonNull Button leftButton,
      @NonNull SimpleTextBar navigationBar,
      @NonNull LinearLayout programSheet,
      @NonNull ProgressBar progressBar,
      @NonNull Button rightButton,
      @NonNull ScrollView scrollView,
      @NonNull LinearLayout stationLayouts,
      @NonNull LinearLayout timeSheet) {
    this.rootView = rootView;
    this.dateCaption = dateCaption;
    this.empty = empty;
    this.leftButton = leftButton;
    this.navigationBar = navigationBar;
    this.programSheet = programSheet;
    this.progressBar = progressBar;
    this.rightButton = rightButton;
    this.scrollView = scrollView;
    this.stationLayouts = stationLayouts;
    this.timeSheet = timeSheet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsGridStationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsGridStationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching happens below and needs
    // a non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.pbs_grid_station_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsGridStationLayoutBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.date_caption;
      TextView dateCaption = ViewBindings.findChildViewById(rootView, id);
      if (dateCaption == null) {
        break missingId;
      }

      id = R.id.empty;
      // Read as a plain View because the next step hands it to the nested binding, which casts it
      // to TextView; a non-TextView here throws a ClassCastException from that cast, not the
      // missing-view error.
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      // Wrapping happens before left_button is looked up, so a bad empty view fails first even if
      // later children are also missing.
      PbsGridEmptyBinding empty = PbsGridEmptyBinding.bind(emptyView);

      id = R.id.left_button;
      Button leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.navigation_bar;
      SimpleTextBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.program_sheet;
      LinearLayout programSheet = ViewBindings.findChildViewById(rootView, id);
      if (programSheet == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.right_button;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.station_layouts;
      LinearLayout stationLayouts = ViewBindings.findChildViewById(rootView, id);
      if (stationLayouts == null) {
        break missingId;
      }

      id = R.id.time_sheet;
      LinearLayout timeSheet = ViewBindings.findChildViewById(rootView, id);
      if (timeSheet == null) {
        break missingId;
      }

      // All ten found views go in field order; the root must be a LinearLayout for the cast.
      return new PbsGridStationLayoutBinding((LinearLayout) rootView, dateCaption, empty, leftButton, navigationBar, programSheet, progressBar, rightButton, scrollView, stationLayouts, timeSheet);
    }
    // id still holds the lookup that broke out, and getResourceName turns it into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
