/*
 * Wraps the small playlist row, a LinearLayout holding two TextViews with the ids program and
 * title, and exposes them as final fields. Inflating and binding share one path: inflate builds
 * the view tree, then bind looks up program and then title, and throws if either is absent.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the views of the small live playlist row: the program title and the song line.
 */
public final class ItemLivePlaylistSmallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView program;

  @NonNull
  public final TextView title;

  private ItemLivePlaylistSmallBinding(@NonNull LinearLayout rootView, @NonNull TextView program,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.program = program;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLivePlaylistSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, layout_ attributes on the XML root are ignored and the view is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLivePlaylistSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when attachToParent is false. When attachToParent is
    // true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_live_playlist_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLivePlaylistSmallBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    missingId: {
      // program is checked first, so a row missing both views reports program.
      id = R.id.program;
      TextView program = ViewBindings.findChildViewById(rootView, id);
      if (program == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise this cast throws after both lookups have
      // succeeded.
      return new ItemLivePlaylistSmallBinding((LinearLayout) rootView, program, title);
    }
    // getResourceName turns the int id back into a readable name of the form package:id/title for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
