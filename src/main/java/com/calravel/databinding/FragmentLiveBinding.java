/*
 * Binds the live tab's layout, a frame layout root, to its ad container, background image,
 * swipe-to-refresh layout, station group view, nested stations layout and underwriting ad view.
 * inflate builds the tree from the layout resource and hands the root to bind. bind looks up the
 * six children in that order. The stations child is an included layout, so it is wrapped in its
 * own binding through LayoutLiveStationsBinding.bind as soon as it is found, before the
 * underwriting view is checked. Any missing child stops the chain.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.main.view.UnderwritingView;
import com.calravel.pma.feature.main.view.live.StationGroupView;

/**
 * The live tab: background picture, top banner, station tabs and the pages of the selected station.
 */
public final class FragmentLiveBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final ImageView background;

  @NonNull
  public final SwipeRefreshLayout stationGroupSwipeLayout;

  @NonNull
  public final StationGroupView stationGroupView;

  /**
   * A nested binding rather than a view: its own fields reach the views inside the included
   * stations layout, and its root is the view found under the stations id.
   */
  @NonNull
  public final LayoutLiveStationsBinding stations;

  @NonNull
  public final UnderwritingView underwritingAdView;

  /**
   * Private; bind passes only views it has found, so no field is ever null.
   */
  private FragmentLiveBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer, @NonNull ImageView background, @NonNull SwipeRefreshLayout stationGroupSwipeLayout, @NonNull StationGroupView stationGroupView, @NonNull LayoutLiveStationsBinding stations, @NonNull UnderwritingView underwritingAdView) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.background = background;
    this.stationGroupSwipeLayout = stationGroupSwipeLayout;
    this.stationGroupView = stationGroupView;
    this.stations = stations;
    this.underwritingAdView = underwritingAdView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment; the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; addView below attaches the root only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLiveBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.station_group_swipe_layout;
      SwipeRefreshLayout stationGroupSwipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupSwipeLayout == null) {
        break missingId;
      }

      id = R.id.station_group_view;
      StationGroupView stationGroupView = ViewBindings.findChildViewById(rootView, id);
      if (stationGroupView == null) {
        break missingId;
      }

      id = R.id.stations;
      // Found as a plain view, since the nested binding decides the type of the included layout's
      // root.
      View stations = ViewBindings.findChildViewById(rootView, id);
      if (stations == null) {
        break missingId;
      }
      // The nested bind runs its own lookups and can throw its own missing-view error, naming an
      // id inside the included layout, before the underwriting view is looked up.
      LayoutLiveStationsBinding binding_stations = LayoutLiveStationsBinding.bind(stations);

      id = R.id.underwriting_ad_view;
      UnderwritingView underwritingAdView = ViewBindings.findChildViewById(rootView, id);
      if (underwritingAdView == null) {
        break missingId;
      }

      // The root is cast to a frame layout only here, after every lookup, so a wrong root type
      // fails only when all children exist.
      return new FragmentLiveBinding((FrameLayout) rootView, adContainer, background, stationGroupSwipeLayout, stationGroupView, binding_stations, underwritingAdView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
