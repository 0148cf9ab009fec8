/*
 * Binds the station login screen, a frame layout root, to its content column, the nested login and
 * logout layouts, and the progress bar. inflate builds the tree and passes the root to bind, which
 * looks up the four children in order. Each included layout is wrapped in its own binding right
 * after it is found, so the screen's binding gives typed access to both forms at once. Which of
 * them is shown is left to the caller.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * Holds the station login screen: the login form or the signed-in state, and the progress of a login.
 */
public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout content;

  /**
   * Nested binding for the included login form; its root is the child found under layout_login.
   */
  @NonNull
  public final LayoutLoginBinding layoutLogin;

  /**
   * Nested binding for the included signed-in layout, bound the same way from layout_logout.
   */
  @NonNull
  public final LayoutLogoutBinding layoutLogout;

  @NonNull
  public final ProgressBar progressBar;

  private FragmentLoginBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout content, @NonNull LayoutLoginBinding layoutLogin, @NonNull LayoutLogoutBinding layoutLogout, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.content = content;
    this.layoutLogin = layoutLogin;
    this.layoutLogout = layoutLogout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the view is added below only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // id always holds the id of the current lookup, so the throw after the block names the first
    // child not found.
    int id;
    missingId: {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.layout_login;
      View layoutLogin = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogin == null) {
        break missingId;
      }
      // Can throw its own missing-view error for a child inside the login form, before
      // layout_logout and progress_bar are looked up.
      LayoutLoginBinding binding_layoutLogin = LayoutLoginBinding.bind(layoutLogin);

      id = R.id.layout_logout;
      View layoutLogout = ViewBindings.findChildViewById(rootView, id);
      if (layoutLogout == null) {
        break missingId;
      }
      LayoutLogoutBinding binding_layoutLogout = LayoutLogoutBinding.bind(layoutLogout);

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root cast happens last, after all four children are found and both nested bindings are
      // built.
      return new FragmentLoginBinding((FrameLayout) rootView, content, binding_layoutLogin, binding_layoutLogout, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
