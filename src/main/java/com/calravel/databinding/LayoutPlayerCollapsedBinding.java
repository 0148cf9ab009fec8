/*
 * Wraps the collapsed player layout, whose root is a LinearLayout, and keeps direct references to
 * its six required child views. Both inflate overloads load the layout and pass the root to bind,
 * which looks up each child by id and builds the instance. bind can also be called on a view
 * inflated elsewhere. The fields never change after construction, and getRoot returns the root
 * that bind received.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.pma.feature.nowplaying.view.NowPlayingSmallView;

public final class LayoutPlayerCollapsedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton expand;

  @NonNull
  public final NowPlayingSmallView nowPlayingPanel;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final ProgressBar progressBarBufferProgress;

  @NonNull
  public final TextView switchToLive;

  /**
   * Private, so every instance comes through bind, which has already rejected any null child
   * before calling here.
   */
  private LayoutPlayerCollapsedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton expand, @NonNull NowPlayingSmallView nowPlayingPanel,
      @NonNull ImageButton playPause, @NonNull FrameLayout playPauseContainer,
      @NonNull ProgressBar progressBarBufferProgress, @NonNull TextView switchToLive) {
    this.rootView = rootView;
    this.expand = expand;
    this.nowPlayingPanel = nowPlayingPanel;
    this.playPause = playPause;
    this.playPauseContainer = playPauseContainer;
    this.progressBarBufferProgress = progressBarBufferProgress;
    this.switchToLive = switchToLive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the parent only supplies layout params, then attaches
    // the root below if asked. With attachToParent true the parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.layout_player_collapsed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerCollapsedBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    // The id is set before each lookup, so a break leaves it naming the first missing child in
    // this order. For example, if play_pause is absent, id holds R.id.play_pause and the remaining
    // lookups are skipped.
    missingId: {
      id = R.id.expand;
      ImageButton expand = ViewBindings.findChildViewById(rootView, id);
      if (expand == null) {
        break missingId;
      }

      id = R.id.now_playing_panel;
      NowPlayingSmallView nowPlayingPanel = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingPanel == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.play_pause_container;
      FrameLayout playPauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (playPauseContainer == null) {
        break missingId;
      }

      id = R.id.progress_bar_buffer_progress;
      ProgressBar progressBarBufferProgress = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBufferProgress == null) {
        break missingId;
      }

      id = R.id.switch_to_live;
      TextView switchToLive = ViewBindings.findChildViewById(rootView, id);
      if (switchToLive == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type fails here with a
      // ClassCastException.
      return new LayoutPlayerCollapsedBinding((LinearLayout) rootView, expand, nowPlayingPanel,
          playPause, playPauseContainer, progressBarBufferProgress, switchToLive);
    }
    // Reached only by a break, so id is the child that was not found; its full resource name goes
    // into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
