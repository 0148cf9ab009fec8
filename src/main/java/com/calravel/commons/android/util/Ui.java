package com.calravel.commons.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.calravel.common.ktx.android.ViewKt;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The {@code Ui} class consists exclusively of static helper methods for manipulating a views.
 */
@SuppressWarnings("unused")
public final class Ui {
  private static final String TAG = Ui.class.getSimpleName();
  private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

  /**
   * Generate a value suitable for use in {@link View#setId(int)}.
   *
   * This value will not collide with ID values generated at build time by aapt for R.id.
   *
   * @return a generated ID value
   */
  public static int generateCustomViewId() {
    // Compare-and-set loop: if another thread moves the counter between get and set, the attempt
    // is retried with the new value.
    for (;;) {
      final int result = sNextGeneratedId.get();
      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
      int newValue = result + 1;
      // The range ends at 0x00FFFFFF, so after 16777215 the next value given is 1; zero is skipped
      // as a valid view id.
      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
      if (sNextGeneratedId.compareAndSet(result, newValue)) {
        return result;
      }
    }
  }

  public static int generateViewId() {
    // Depends on the platform generator, separate from the counter above, so ids from the two
    // methods may collide.
    return View.generateViewId();
  }

  public static int generateViewId(View v) {
    final int id = generateViewId();
    v.setId(id);

    return id;
  }

  /**
   * @deprecated use {@link android.view.View#findViewById(int)}
   */
  @Deprecated
  @SuppressWarnings({"unchecked", "deprecation"})
  public static <T extends View> T findView(final View parent, final int id) {
    return (T)parent.findViewById(id);
  }

  /**
   * @deprecated use {@link ViewCompat#requireViewById(View, int)}
   */
  @Deprecated
  public static <V extends View> V find(final View parent, final int id) {
    return ViewCompat.requireViewById(parent, id);
  }

  /**
   * Convert dp to px
   */
  public static int dp2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the cast rounds to nearest for positive values, e.g. 10dp at density 1.5
    // gives 15.5 and then 15, while 1dp at 1.5 gives 2.
    return (int)(dpValue * scale + 0.5f);
  }

  @SuppressWarnings("deprecation")
  public static <T extends Drawable> T getMutableDrawable(Resources resources, int resId) {
    // mutate gives this drawable its own state, so changing its tint or bounds leaves other users
    // of the same resource unaffected.
    final T drawable = (T)resources.getDrawable(resId, null);
    return (T)drawable.mutate();
  }

  public static void setTint(ImageView view, int colorRes) {
    // Tints the drawable currently set on the view; without mutate, other views sharing that
    // drawable state may pick up the tint too.
    view.getDrawable().setColorFilter(
        view.getResources().getColor(colorRes),
        PorterDuff.Mode.SRC_ATOP);
  }

  public static void setPadding(View view, int padding) {
    view.setPadding(padding, padding, padding, padding);
  }

  public static void setText(final View parent, final int id, final CharSequence text) {
    final TextView view = find(parent, id);
    view.setText(text);
  }

  /**
   * @deprecated please use {@link #setTextOrGone(TextView, CharSequence)}
   */
  @Deprecated
  public static void setTextOrGone(final View parent, final int id, final CharSequence text) {
    setTextOrGone(find(parent, id), text);
  }

  public static void setTextOrGone(final TextView view, CharSequence text) {
    // Only null hides the view; an empty string still shows it, with no text.
    final boolean display = text != null;
    ViewKt.setDisplaying(view, display);
    if (display) {
      view.setText(text);
    }
  }

  @SuppressWarnings("deprecation")
  public static Spanned fromHtml(String html) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    } else {
      return Html.fromHtml(html);
    }
  }

  public static Drawable setBounds(Drawable drawable, int x, int y, int w, int h) {
    // Takes a width and height rather than right and bottom, e.g. x=10, w=20 gives the range 10 to
    // 30.
    drawable.setBounds(x, y, x + w, y + h);
    return drawable;
  }

  public static class DefaultAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      //NOP
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      //NOP
    }
  }

  public static int getDisplayWidthPixels(Context context) {
    final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels;
  }

}
