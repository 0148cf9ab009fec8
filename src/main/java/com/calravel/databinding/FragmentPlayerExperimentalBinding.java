/*
 * Binds the experimental player switch, whose root is a toggle group, to three buttons, one per
 * player choice. inflate builds the tree and passes the root to bind, which finds the three
 * buttons by id in order. The toggle group is the root itself, not a looked-up child, so it is
 * stored twice: as the private root and as the public toggleButtonGroup field.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * The experimental player switch: one toggle group, the root, with a button per live player.
 */
public final class FragmentPlayerExperimentalBinding implements ViewBinding {
  @NonNull
  private final MaterialButtonToggleGroup rootView;

  @NonNull
  public final MaterialButton exoPlayer;

  @NonNull
  public final MaterialButton sbtPlayer;

  @NonNull
  public final MaterialButton sbtPlayerTweaked;

  /**
   * The same object as the root, kept as a field so callers can reach the group by name.
   */
  @NonNull
  public final MaterialButtonToggleGroup toggleButtonGroup;

  /**
   * Private; bind is the only caller and passes the root for both rootView and toggleButtonGroup.
   */
  private FragmentPlayerExperimentalBinding(@NonNull MaterialButtonToggleGroup rootView,
      @NonNull MaterialButton exoPlayer, @NonNull MaterialButton sbtPlayer,
      @NonNull MaterialButton sbtPlayerTweaked, @NonNull MaterialButtonToggleGroup toggleButtonGroup) {
    this.rootView = rootView;
    this.exoPlayer = exoPlayer;
    this.sbtPlayer = sbtPlayer;
    this.sbtPlayerTweaked = sbtPlayerTweaked;
    this.toggleButtonGroup = toggleButtonGroup;
  }

  @Override
  @NonNull
  public MaterialButtonToggleGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; addView below attaches the root only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.fragment_player_experimental, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerExperimentalBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.exo_player;
      MaterialButton exoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayer == null) {
        break missingId;
      }

      id = R.id.sbt_player;
      MaterialButton sbtPlayer = ViewBindings.findChildViewById(rootView, id);
      if (sbtPlayer == null) {
        break missingId;
      }

      id = R.id.sbt_player_tweaked;
      MaterialButton sbtPlayerTweaked = ViewBindings.findChildViewById(rootView, id);
      if (sbtPlayerTweaked == null) {
        break missingId;
      }

      // No lookup and no null check: the root is cast directly, so a root of another type fails
      // with a class cast error, not a missing-view error.
      MaterialButtonToggleGroup toggleButtonGroup = (MaterialButtonToggleGroup) rootView;

      // Reached only when all three buttons were found.
      return new FragmentPlayerExperimentalBinding((MaterialButtonToggleGroup) rootView, exoPlayer,
          sbtPlayer, sbtPlayerTweaked, toggleButtonGroup);
    }
    // Only a button lookup can break out of the block, so the error always names one of the three
    // button ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
