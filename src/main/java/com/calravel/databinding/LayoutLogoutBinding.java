/*
 * Wraps a RelativeLayout that holds a TextView and a Button, and exposes them as emailTextView and
 * logoutButton. inflate builds the tree and calls bind. bind finds email_text_view and then
 * logout_button, and throws on the first that is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the signed-in state of the station login: the account's email and the logout button.
 */
public final class LayoutLogoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView emailTextView;

  @NonNull
  public final Button logoutButton;

  private LayoutLogoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView emailTextView, @NonNull Button logoutButton) {
    this.rootView = rootView;
    this.emailTextView = emailTextView;
    this.logoutButton = logoutButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root's layout_ attributes unapplied and the view unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params here even when not attaching. attachToParent true requires a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.layout_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLogoutBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so the failing id is still readable after break.
    int id;
    missingId: {
      id = R.id.email_text_view;
      TextView emailTextView = ViewBindings.findChildViewById(rootView, id);
      if (emailTextView == null) {
        break missingId;
      }

      id = R.id.logout_button;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      // Both children must exist before the root is cast, so a missing child is reported ahead of
      // a wrong root type.
      return new LayoutLogoutBinding((RelativeLayout) rootView, emailTextView, logoutButton);
    }
    // If logout_button is missing, email_text_view was already found, and the message names
    // logout_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
