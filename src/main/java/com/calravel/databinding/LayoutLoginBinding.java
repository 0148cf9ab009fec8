/*
 * Wraps a RelativeLayout holding a WebView, a Button and two EditTexts, and exposes them as final
 * fields. inflate builds the tree and calls bind. bind finds login_additional_text_web_view,
 * login_button, login_name and password in that order, and returns a binding only when all four
 * exist. The binding keeps no text or input state of its own. Values are read from and written to
 * the views themselves.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the station login form: name, password, the login button and the station's extra text.
 */
public final class LayoutLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView loginAdditionalTextWebView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText loginName;

  @NonNull
  public final EditText password;

  private LayoutLoginBinding(@NonNull RelativeLayout rootView, @NonNull WebView loginAdditionalTextWebView, @NonNull Button loginButton, @NonNull EditText loginName, @NonNull EditText password) {
    this.rootView = rootView;
    this.loginAdditionalTextWebView = loginAdditionalTextWebView;
    this.loginButton = loginButton;
    this.loginName = loginName;
    this.password = password;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means layout_ attributes on the root are ignored. Use the three-argument form
    // when the view is placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params with attachToRoot false. The explicit addView then
    // attaches it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoginBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so the code after it can still read which lookup
    // failed.
    int id;
    missingId: {
      id = R.id.login_additional_text_web_view;
      // The search is limited to views below rootView, and the result is cast to the declared
      // type. A wrong class under this id throws ClassCastException here.
      WebView loginAdditionalTextWebView = ViewBindings.findChildViewById(rootView, id);
      if (loginAdditionalTextWebView == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_name;
      EditText loginName = ViewBindings.findChildViewById(rootView, id);
      if (loginName == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all four children are found, so missing views are
      // reported first.
      return new LayoutLoginBinding((RelativeLayout) rootView, loginAdditionalTextWebView, loginButton, loginName, password);
    }
    // For example, a layout lacking password passes the first three lookups, and the message names
    // password.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
