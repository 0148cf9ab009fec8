/*
 * Binds the views of a merge-rooted layout. Such a layout has no root of its own, so inflating it
 * adds its children straight into a caller's ViewGroup, and getRoot returns that ViewGroup. The
 * single inflate overload always attaches. bind can also be called on any view that already holds
 * these children. Seven children are looked up in a fixed order, and the binding is built only
 * when all of them are found.
 */
package com.calravel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calravel.R;

/**
 * One tile of an RSS grid, merged into its RssItem: category line and the thumbnail with title and icons on it.
 */
public final class ItemRssBoxBinding implements ViewBinding {
  /**
   * Typed as plain View because the root is whatever container the caller supplied, so no cast to
   * a layout class is made.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView categoryTextView;

  @NonNull
  public final ImageView overlayImageView;

  @NonNull
  public final ImageView playIconImageView;

  @NonNull
  public final ImageView streamIconImageView;

  @NonNull
  public final ImageView thumbImageView;

  @NonNull
  public final RelativeLayout thumbnailContainer;

  @NonNull
  public final TextView title;

  private ItemRssBoxBinding(@NonNull View rootView, @NonNull TextView categoryTextView, @NonNull ImageView overlayImageView, @NonNull ImageView playIconImageView, @NonNull ImageView streamIconImageView, @NonNull ImageView thumbImageView, @NonNull RelativeLayout thumbnailContainer, @NonNull TextView title) {
    this.rootView = rootView;
    this.categoryTextView = categoryTextView;
    this.overlayImageView = overlayImageView;
    this.playIconImageView = playIconImageView;
    this.streamIconImageView = streamIconImageView;
    this.thumbImageView = thumbImageView;
    this.thumbnailContainer = thumbnailContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The layout's root is a merge tag: its views are added to the parent, which becomes the root.
   */
  @NonNull
  public static ItemRssBoxBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // This check backs the NonNull annotation at run time. A merge layout can only be inflated
    // into an existing ViewGroup with attachToRoot true, so a null parent could never work.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches, so the merged children become
    // parent's own children.
    inflater.inflate(R.layout.item_rss_box, parent);
    // The search covers the whole parent. If parent already holds views with these ids, the first
    // match in child order is returned, which need not be a view added just now.
    return bind(parent);
  }

  @NonNull
  public static ItemRssBoxBinding bind(@NonNull View rootView) {
    // The first child that is missing is named in the error.
    int id;
    missingId: {
      id = R.id.category_text_view;
      TextView categoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (categoryTextView == null) {
        break missingId;
      }

      id = R.id.overlay_image_view;
      ImageView overlayImageView = ViewBindings.findChildViewById(rootView, id);
      if (overlayImageView == null) {
        break missingId;
      }

      id = R.id.play_icon_image_view;
      ImageView playIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (playIconImageView == null) {
        break missingId;
      }

      id = R.id.stream_icon_image_view;
      ImageView streamIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (streamIconImageView == null) {
        break missingId;
      }

      id = R.id.thumb_image_view;
      ImageView thumbImageView = ViewBindings.findChildViewById(rootView, id);
      if (thumbImageView == null) {
        break missingId;
      }

      id = R.id.thumbnail_container;
      RelativeLayout thumbnailContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Unlike layouts with a concrete root, nothing is cast here, so bind accepts any view that
      // contains these seven children.
      return new ItemRssBoxBinding(rootView, categoryTextView, overlayImageView, playIconImageView, streamIconImageView, thumbImageView, thumbnailContainer, title);
    }
    // For example, a tile without title fails after the six earlier lookups have succeeded, and
    // the message names title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
