/*
 * Holds the player control layout and the bindings of its two included layouts, so callers reach
 * their views through collapsedPrompt and expanded. Both inflate methods build the view tree and
 * pass it to bind. bind finds each included root by id under the root, wraps it in that layout's
 * own binding class and then builds this object. A missing id ends in an exception that names it.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The player control fragment's layout: the collapsed prompt and the expanded player, each bound
 * through its own included layout's binding.
 */
public final class PlayerFragmentPlayerControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutPlayerCollapsedPromptBinding collapsedPrompt;

  @NonNull
  public final LayoutPlayerExpandedBinding expanded;

  private PlayerFragmentPlayerControlBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutPlayerCollapsedPromptBinding collapsedPrompt,
      @NonNull LayoutPlayerExpandedBinding expanded) {
    this.rootView = rootView;
    this.collapsedPrompt = collapsedPrompt;
    this.expanded = expanded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout params and the
    // addView below does the attaching. If attachToParent is true and parent is null, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.player_fragment_player_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerFragmentPlayerControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it holds the id of the view that was
      // not found.
      id = R.id.collapsed_prompt;
      View collapsedPrompt = ViewBindings.findChildViewById(rootView, id);
      if (collapsedPrompt == null) {
        break missingId;
      }
      LayoutPlayerCollapsedPromptBinding binding_collapsedPrompt = LayoutPlayerCollapsedPromptBinding.bind(collapsedPrompt);

      id = R.id.expanded;
      View expanded = ViewBindings.findChildViewById(rootView, id);
      if (expanded == null) {
        break missingId;
      }
      LayoutPlayerExpandedBinding binding_expanded = LayoutPlayerExpandedBinding.bind(expanded);

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new PlayerFragmentPlayerControlBinding((LinearLayout) rootView,
          binding_collapsedPrompt, binding_expanded);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
