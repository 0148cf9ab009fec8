/*
 * Binds the now-playing expanded layout straight into a caller-supplied parent, with no separate
 * root of its own. inflate adds the layout's views to the parent and then binds against the parent
 * itself. The binding holds the program pane, three text views and the schedule table. Unlike the
 * detached bindings, there is no overload without a parent, and getRoot returns the parent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.nowplaying.view.schedule.Table;

public final class PlayerNowPlayingExpandedBinding implements ViewBinding {
  /**
   * Typed as View because it is the parent passed to bind, not a view created from this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout nowPlayingProgramPane;

  @NonNull
  public final TextView onDemandPlayingTextView;

  @NonNull
  public final TextView programName;

  @NonNull
  public final TextView programPeriod;

  @NonNull
  public final Table scheduleView;

  private PlayerNowPlayingExpandedBinding(@NonNull View rootView,
      @NonNull LinearLayout nowPlayingProgramPane, @NonNull TextView onDemandPlayingTextView,
      @NonNull TextView programName, @NonNull TextView programPeriod, @NonNull Table scheduleView) {
    this.rootView = rootView;
    this.nowPlayingProgramPane = nowPlayingProgramPane;
    this.onDemandPlayingTextView = onDemandPlayingTextView;
    this.programName = programName;
    this.programPeriod = programPeriod;
    this.scheduleView = scheduleView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The only inflate entry point; it needs a real parent, since the layout's views are placed
   * directly into it.
   */
  @NonNull
  public static PlayerNowPlayingExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with a named NullPointerException instead of letting the inflater receive a null
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to the parent, so they become the
    // parent's children.
    inflater.inflate(R.layout.player__now_playing_expanded, parent);
    // Binds against the parent, so lookups search everything under the parent, including children
    // it already had before this inflate.
    return bind(parent);
  }

  @NonNull
  public static PlayerNowPlayingExpandedBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.nowPlayingProgramPane;
      LinearLayout nowPlayingProgramPane = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingProgramPane == null) {
        break missingId;
      }

      id = R.id.onDemandPlayingTextView;
      TextView onDemandPlayingTextView = ViewBindings.findChildViewById(rootView, id);
      if (onDemandPlayingTextView == null) {
        break missingId;
      }

      id = R.id.programName;
      TextView programName = ViewBindings.findChildViewById(rootView, id);
      if (programName == null) {
        break missingId;
      }

      id = R.id.programPeriod;
      TextView programPeriod = ViewBindings.findChildViewById(rootView, id);
      if (programPeriod == null) {
        break missingId;
      }

      id = R.id.scheduleView;
      Table scheduleView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleView == null) {
        break missingId;
      }

      // No cast is applied, so any View type is accepted as the root.
      return new PlayerNowPlayingExpandedBinding(rootView, nowPlayingProgramPane,
          onDemandPlayingTextView, programName, programPeriod, scheduleView);
    }
    // Reached only through a break; id names the first child missing from the order above, from
    // nowPlayingProgramPane through scheduleView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
