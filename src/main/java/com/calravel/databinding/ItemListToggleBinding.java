/*
 * Inflates or wraps a list row layout and looks up its two TextViews and its Switch by id, so
 * callers reach them as final fields instead of repeating the lookups. Both inflate overloads end
 * in bind. bind checks each child in a fixed order and builds the binding only when all three are
 * found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * A list row: title, description and an on/off switch.
 */
public final class ItemListToggleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final Switch toggle;

  private ItemListToggleBinding(@NonNull LinearLayout rootView, @NonNull TextView text1, @NonNull TextView text2, @NonNull Switch toggle) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout_ attributes on the XML root are not applied, because the
    // inflater has no parent to build layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching so the root gets layout params that suit it.
    // The view is attached by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_list_toggle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListToggleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.toggle;
      Switch toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed. A root that is not a LinearLayout therefore
      // fails here with a ClassCastException, not with the missing-id error.
      return new ItemListToggleBinding((LinearLayout) rootView, text1, text2, toggle);
    }
    // id still holds the last id tried, so the message names the view that stopped the chain. For
    // example, a row without the switch gives "Missing required view with ID: " followed by a name
    // ending in ":id/toggle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
