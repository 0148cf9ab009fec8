/*
 * Holds the container of the two sign-in service buttons, used on its own or nested in the
 * registration form's binding. inflate builds the tree and passes it to bind. bind looks up the
 * Facebook button, then the Google button, by id and builds the object only when both exist;
 * otherwise it throws, naming the first id not found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The sign-in service buttons of the registration form.
 */
public final class RegistrationLoginProvidersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loginWithFacebook;

  @NonNull
  public final Button loginWithGoogle;

  private RegistrationLoginProvidersBinding(@NonNull LinearLayout rootView, @NonNull Button loginWithFacebook, @NonNull Button loginWithGoogle) {
    this.rootView = rootView;
    this.loginWithFacebook = loginWithFacebook;
    this.loginWithGoogle = loginWithGoogle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationLoginProvidersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationLoginProvidersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; addView does the attaching. If attachToParent is
    // true and parent is null, it throws there.
    View root = inflater.inflate(R.layout.registration_login_providers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationLoginProvidersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Set before each lookup so a break leaves the id of the missing view for the message.
      id = R.id.login_with_facebook;
      Button loginWithFacebook = ViewBindings.findChildViewById(rootView, id);
      if (loginWithFacebook == null) {
        break missingId;
      }

      id = R.id.login_with_google;
      Button loginWithGoogle = ViewBindings.findChildViewById(rootView, id);
      if (loginWithGoogle == null) {
        break missingId;
      }

      // The root must be a LinearLayout; the cast throws otherwise.
      return new RegistrationLoginProvidersBinding((LinearLayout) rootView, loginWithFacebook, loginWithGoogle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
