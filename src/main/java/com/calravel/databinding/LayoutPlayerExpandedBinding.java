/*
 * Wraps the expanded player layout, whose root is a LinearLayout, and holds fifteen required
 * children, among them the buttons, the seek bar container and a nested binding for the separator
 * sub-layout. The inflate overloads load the layout and hand the root to bind. bind resolves every
 * child by id in a fixed order and fails on the first one it cannot find. The separator is first
 * located as a plain view and then wrapped by its own binding before the instance is built, so
 * building this binding also builds that one.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.calravel.component.HoloCircularProgressBar;
import com.calravel.pma.feature.share.view.SharePanel;

public final class LayoutPlayerExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closePanelIcon;

  @NonNull
  public final HoloCircularProgressBar holoCircularBufferProgress;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ImageButton nextBtn;

  @NonNull
  public final ImageButton playPause;

  @NonNull
  public final LinearLayout playerControls;

  @NonNull
  public final ImageButton prev;

  @NonNull
  public final ImageButton prevBtn;

  @NonNull
  public final FragmentContainerView seekBar;

  /**
   * Holds a binding object rather than a view, so the separator's own children are reached through
   * it; its root view comes from that binding's getRoot.
   */
  @NonNull
  public final LayoutPlayerExpandedSeparatorBinding seekBarSeparator;

  @NonNull
  public final SharePanel sharePanel;

  @NonNull
  public final TextView sharePanelHeader;

  @NonNull
  public final ImageButton stop;

  @NonNull
  public final ImageButton switchToLive;

  /**
   * Private; bind supplies the root and fifteen children, each already checked for null, in the
   * same order as the fields.
   */
  private LayoutPlayerExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closePanelIcon,
      @NonNull HoloCircularProgressBar holoCircularBufferProgress,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull ImageButton next,
      @NonNull ImageButton nextBtn, @NonNull ImageButton playPause,
      @NonNull LinearLayout playerControls, @NonNull ImageButton prev, @NonNull ImageButton prevBtn,
      @NonNull FragmentContainerView seekBar,
      @NonNull LayoutPlayerExpandedSeparatorBinding seekBarSeparator,
      @NonNull SharePanel sharePanel, @NonNull TextView sharePanelHeader, @NonNull ImageButton stop,
      @NonNull ImageButton switchToLive) {
    this.rootView = rootView;
    this.closePanelIcon = closePanelIcon;
    this.holoCircularBufferProgress = holoCircularBufferProgress;
    this.mediaRouteButton = mediaRouteButton;
    this.next = next;
    this.nextBtn = nextBtn;
    this.playPause = playPause;
    this.playerControls = playerControls;
    this.prev = prev;
    this.prevBtn = prevBtn;
    this.seekBar = seekBar;
    this.seekBarSeparator = seekBarSeparator;
    this.sharePanel = sharePanel;
    this.sharePanelHeader = sharePanelHeader;
    this.stop = stop;
    this.switchToLive = switchToLive;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; attaching happens in the next step. Passing
    // true for attachToParent with a null parent throws when addView is called.
    View root = inflater.inflate(R.layout.layout_player_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerExpandedBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    // Lookups run from close_panel_icon to switch_to_live. Because id is assigned before each
    // search, a break leaves it on the first absent child, and the children after it are never
    // searched. With both prev and stop missing, only prev is reported.
    missingId: {
      id = R.id.close_panel_icon;
      ImageView closePanelIcon = ViewBindings.findChildViewById(rootView, id);
      if (closePanelIcon == null) {
        break missingId;
      }

      id = R.id.holo_circular_buffer_progress;
      HoloCircularProgressBar holoCircularBufferProgress = ViewBindings.findChildViewById(rootView, id);
      if (holoCircularBufferProgress == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.nextBtn;
      ImageButton nextBtn = ViewBindings.findChildViewById(rootView, id);
      if (nextBtn == null) {
        break missingId;
      }

      id = R.id.play_pause;
      ImageButton playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.player_controls;
      LinearLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.prev;
      ImageButton prev = ViewBindings.findChildViewById(rootView, id);
      if (prev == null) {
        break missingId;
      }

      id = R.id.prevBtn;
      ImageButton prevBtn = ViewBindings.findChildViewById(rootView, id);
      if (prevBtn == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      FragmentContainerView seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seek_bar_separator;
      // Kept as a plain View because it is not stored directly; it is passed to the nested
      // binding's bind just below.
      View seekBarSeparator = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSeparator == null) {
        break missingId;
      }
      // Runs only after the separator view itself was found. Any exception from this nested bind
      // leaves this method directly and does not reach the missing-id message at the end.
      LayoutPlayerExpandedSeparatorBinding binding_seekBarSeparator = LayoutPlayerExpandedSeparatorBinding.bind(seekBarSeparator);

      id = R.id.sharePanel;
      SharePanel sharePanel = ViewBindings.findChildViewById(rootView, id);
      if (sharePanel == null) {
        break missingId;
      }

      id = R.id.sharePanelHeader;
      TextView sharePanelHeader = ViewBindings.findChildViewById(rootView, id);
      if (sharePanelHeader == null) {
        break missingId;
      }

      id = R.id.stop;
      ImageButton stop = ViewBindings.findChildViewById(rootView, id);
      if (stop == null) {
        break missingId;
      }

      id = R.id.switch_to_live;
      ImageButton switchToLive = ViewBindings.findChildViewById(rootView, id);
      if (switchToLive == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root of any other type throws a ClassCastException
      // here, even when all children were found.
      return new LayoutPlayerExpandedBinding((LinearLayout) rootView, closePanelIcon,
          holoCircularBufferProgress, mediaRouteButton, next, nextBtn, playPause, playerControls,
          prev, prevBtn, seekBar, binding_seekBarSeparator, sharePanel, sharePanelHeader, stop,
          switchToLive);
    }
    // Reached only through a break; the resource name of the last assigned id identifies the
    // missing child in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
