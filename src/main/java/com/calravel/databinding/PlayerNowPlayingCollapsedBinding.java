/*
 * Binds a layout whose children are added straight into the parent passed to inflate, so that
 * parent becomes the root and the two text views are found among its children. There is no
 * detached inflate: it needs the parent, inflates into it and binds it. bind alone can wrap a
 * parent that already holds those children.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Binds a layout whose children are merged straight into a caller's parent (NowPlayingSmallView),
 * so the root is that parent and is typed as a plain View.
 */
public final class PlayerNowPlayingCollapsedBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView nowPlayingTextView;

  @NonNull
  public final TextView onAirNowTextView;

  private PlayerNowPlayingCollapsedBinding(@NonNull View rootView,
      @NonNull TextView nowPlayingTextView, @NonNull TextView onAirNowTextView) {
    this.rootView = rootView;
    this.nowPlayingTextView = nowPlayingTextView;
    this.onAirNowTextView = onAirNowTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerNowPlayingCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check also runs for callers that ignore the annotation, so a null parent fails here
    // before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the parent, so the children land inside it rather than
    // in a new root of their own.
    inflater.inflate(R.layout.player__now_playing_collapsed, parent);
    return bind(parent);
  }

  @NonNull
  public static PlayerNowPlayingCollapsedBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.nowPlayingTextView;
      TextView nowPlayingTextView = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTextView == null) {
        break missingId;
      }

      id = R.id.onAirNowTextView;
      TextView onAirNowTextView = ViewBindings.findChildViewById(rootView, id);
      if (onAirNowTextView == null) {
        break missingId;
      }

      // The root is kept as the plain View it was given, with no cast, so any parent type works.
      return new PlayerNowPlayingCollapsedBinding(rootView, nowPlayingTextView, onAirNowTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
