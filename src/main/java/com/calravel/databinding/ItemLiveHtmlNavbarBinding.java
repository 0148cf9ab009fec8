/*
 * Gives typed access to a layout holding a WebView, a nested LinearLayout, and the ImageViews
 * btnBack, btnForward and btnRefresh. Callers either inflate it through one of the two inflate
 * overloads or pass an existing root to bind. Both paths resolve the five children by id in the
 * order back, forward, refresh, static layout, web view, and throw on the first one that is
 * absent. Apart from these final view references, a binding keeps no state.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * A full-page web station layout: the station's other layouts above, the page, and a back/forward/reload bar.
 */
public final class ItemLiveHtmlNavbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final ImageView btnForward;

  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final LinearLayout staticLayout;

  @NonNull
  public final WebView webView;

  private ItemLiveHtmlNavbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack, @NonNull ImageView btnForward, @NonNull ImageView btnRefresh, @NonNull LinearLayout staticLayout, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnForward = btnForward;
    this.btnRefresh = btnRefresh;
    this.staticLayout = staticLayout;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLiveHtmlNavbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes are dropped. Use the three-argument overload
    // when the view is meant for a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLiveHtmlNavbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout params from that
    // parent. addView then attaches it exactly once. If attachToParent is true and parent is null,
    // the call fails at addView.
    View root = inflater.inflate(R.layout.item_live_html_navbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLiveHtmlNavbarBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      // The lookups search only below rootView, so none of these ids can match the root view
      // itself.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageView btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.static_layout;
      LinearLayout staticLayout = ViewBindings.findChildViewById(rootView, id);
      if (staticLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a missing child is always reported before a wrong
      // root type.
      return new ItemLiveHtmlNavbarBinding((LinearLayout) rootView, btnBack, btnForward, btnRefresh, staticLayout, webView);
    }
    // For example, a layout without the web view arrives here with id equal to R.id.web_view, and
    // the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
