/*
 * Wraps a LinearLayout prompt and exposes its cancel Button, its ImageButton, two TextViews, and
 * the root itself as promptPanel. inflate builds the tree and calls bind. bind finds cancel and
 * prompt_message, takes the panel from the root, then finds prompt_play_button and prompt_title.
 * The binding is created only when all four lookups succeed.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The prompt above the collapsed player that offers to start playback; the root is the panel
 * itself, so promptPanel and getRoot() are the same view.
 */
public final class LayoutPlayerCollapsedPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final TextView promptMessage;

  /**
   * This is the same object as rootView, so changes made through either reference affect the one
   * view.
   */
  @NonNull
  public final LinearLayout promptPanel;

  @NonNull
  public final ImageButton promptPlayButton;

  @NonNull
  public final TextView promptTitle;

  private LayoutPlayerCollapsedPromptBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancel, @NonNull TextView promptMessage, @NonNull LinearLayout promptPanel,
      @NonNull ImageButton promptPlayButton, @NonNull TextView promptTitle) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.promptMessage = promptMessage;
    this.promptPanel = promptPanel;
    this.promptPlayButton = promptPlayButton;
    this.promptTitle = promptTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes are not applied, and the prompt is not
    // added anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent provides layout params while attachToRoot is false. addView attaches the prompt
    // afterwards, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_player_collapsed_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPlayerCollapsedPromptBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup searches only below rootView, so this id cannot be matched by the root itself.
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.prompt_message;
      TextView promptMessage = ViewBindings.findChildViewById(rootView, id);
      if (promptMessage == null) {
        break missingId;
      }

      // findChildViewById only searches below rootView, so the panel, being the root itself, is
      // taken by a cast instead of a lookup. It needs no null check, and a root of another class
      // throws ClassCastException here, after cancel and prompt_message have already been found.
      LinearLayout promptPanel = (LinearLayout) rootView;

      id = R.id.prompt_play_button;
      ImageButton promptPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (promptPlayButton == null) {
        break missingId;
      }

      id = R.id.prompt_title;
      TextView promptTitle = ViewBindings.findChildViewById(rootView, id);
      if (promptTitle == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field. This cannot fail once the cast above
      // has passed.
      return new LayoutPlayerCollapsedPromptBinding((LinearLayout) rootView, cancel, promptMessage,
          promptPanel, promptPlayButton, promptTitle);
    }
    // For example, if prompt_title is missing, the other three lookups succeeded first, and the
    // message names prompt_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
