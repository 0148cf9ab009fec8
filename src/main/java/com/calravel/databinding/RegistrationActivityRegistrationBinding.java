/*
 * Holds the registration screen's views: four text fields, the login and skip buttons, and the
 * nested binding for the sign-in service buttons. inflate builds the ScrollView tree and passes it
 * to bind. bind looks up each view by id in a fixed order and wraps the providers container in
 * RegistrationLoginProvidersBinding. Only when all seven are found does it build the object;
 * otherwise it throws, naming the resource of the first id not found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The registration form.
 */
public final class RegistrationActivityRegistrationBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText firstName;

  @NonNull
  public final EditText lastName;

  @NonNull
  public final EditText email;

  @NonNull
  public final EditText password;

  @NonNull
  public final Button login;

  @NonNull
  public final Button skip;

  /**
   * The providers' buttons are reached through this nested binding, not as fields of this class.
   */
  @NonNull
  public final RegistrationLoginProvidersBinding loginProvirders;

  private RegistrationActivityRegistrationBinding(@NonNull ScrollView rootView, @NonNull EditText firstName, @NonNull EditText lastName, @NonNull EditText email, @NonNull EditText password, @NonNull Button login, @NonNull Button skip, @NonNull RegistrationLoginProvidersBinding loginProvirders) {
    this.rootView = rootView;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.password = password;
    this.login = login;
    this.skip = skip;
    this.loginProvirders = loginProvirders;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. If attachToParent is true
    // and parent is null, addView throws.
    View root = inflater.inflate(R.layout.registration_activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationActivityRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run first_name, last_name, email, password, login, skip, login_provirders. id holds
    // the one being tried, so a break reports exactly that view.
    missingId: {
      id = R.id.first_name;
      EditText firstName = ViewBindings.findChildViewById(rootView, id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.last_name;
      EditText lastName = ViewBindings.findChildViewById(rootView, id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.login_provirders;
      // Found as a plain View: the nested binding's bind types it and looks up its two buttons,
      // and a missing button fails there with that button's own id.
      View loginProvirders = ViewBindings.findChildViewById(rootView, id);
      if (loginProvirders == null) {
        break missingId;
      }
      RegistrationLoginProvidersBinding binding_loginProvirders = RegistrationLoginProvidersBinding.bind(loginProvirders);

      // Casts the root to ScrollView; any other root type throws ClassCastException.
      return new RegistrationActivityRegistrationBinding((ScrollView) rootView, firstName, lastName, email, password, login, skip, binding_loginProvirders);
    }
    // Reached only through a break. The message carries the resource name of the missing id rather
    // than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
