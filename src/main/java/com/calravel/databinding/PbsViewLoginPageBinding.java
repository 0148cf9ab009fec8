/*
 * Wraps the login page layout, whose root is a ConstraintLayout, and holds its two required
 * children, an image view and a button. The inflate overloads load the layout and pass the root to
 * bind. bind finds both children by id, or throws naming the first one that is missing.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

public final class PbsViewLoginPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView learnMore;

  @NonNull
  public final Button loginWithPbs;

  private PbsViewLoginPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView learnMore, @NonNull Button loginWithPbs) {
    this.rootView = rootView;
    this.learnMore = learnMore;
    this.loginWithPbs = loginWithPbs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PbsViewLoginPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PbsViewLoginPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only provides layout params; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.pbs__view_login_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PbsViewLoginPageBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its id for the error message.
    int id;
    // learn_more is checked before login_with_pbs, so when both are missing the message names
    // learn_more.
    missingId: {
      id = R.id.learn_more;
      ImageView learnMore = ViewBindings.findChildViewById(rootView, id);
      if (learnMore == null) {
        break missingId;
      }

      id = R.id.login_with_pbs;
      Button loginWithPbs = ViewBindings.findChildViewById(rootView, id);
      if (loginWithPbs == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a root of another type throws a
      // ClassCastException.
      return new PbsViewLoginPageBinding((ConstraintLayout) rootView, learnMore, loginWithPbs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
