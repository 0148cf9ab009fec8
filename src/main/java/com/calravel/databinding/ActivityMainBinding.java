/*
 * Binds the main screen's layout to typed fields. inflate turns the layout resource into a view
 * tree and hands its root to bind, which looks up the required children and either builds the
 * binding or throws. The root must be a drawer layout, and it is stored twice: as the private root
 * and as the public drawerLayout field. The toolbar is a nested layout with its own binding, built
 * from the child found under toolbar_root.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * The main screen: a drawer layout (the drawer holds the menu) with the toolbar, the content frame and the player.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LayoutToolbarBinding toolbarRoot;

  /**
   * Private, so instances come only from bind, which has found every argument first.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout, @NonNull LayoutToolbarBinding toolbarRoot) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.toolbarRoot = toolbarRoot;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the last argument false still lets a given parent supply layout parameters;
    // the view is added to the parent by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with a class cast error
      // rather than a missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.toolbar_root;
      View toolbarRoot = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRoot == null) {
        break missingId;
      }
      LayoutToolbarBinding binding_toolbarRoot = LayoutToolbarBinding.bind(toolbarRoot);

      // The same root object is passed for both rootView and drawerLayout.
      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, binding_toolbarRoot);
    }
    // Reached only by a break, when id still holds the id of the lookup that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
