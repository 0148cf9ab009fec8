/*
 * Builds list-item views holder-style for an adapter's getView: a view is inflated once, a holder
 * created from it is kept as the view's tag, and each later call reuses the view and pushes the
 * model into that holder. Subclasses supply inflation and holder creation; Factory builds an
 * updater from a layout resource and a holder class, creating holders reflectively through a
 * constructor that takes a View.
 */
package com.calravel.commons.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calravel.commons.lang.LangUtils;
import com.calravel.commons.lang.Reflections;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A class to update Android views in terms of RecyclerView architecture.
 *
 * @param <D> view data type
 * @param <H> view holder type.
 */
@SuppressWarnings({"unchecked", "rawtypes", "unused"})
public abstract class ViewUpdater<D, H> {

  private final LayoutInflater mInflater;

  protected ViewUpdater(LayoutInflater inflater) {
    mInflater = inflater;
  }

  protected ViewUpdater(Context context) {
    mInflater = LayoutInflater.from(context);
  }

  public static Factory factory(Context context) {
    return new Factory(LayoutInflater.from(context));
  }

  public static Factory factory(LayoutInflater inflater) {
    return new Factory(inflater);
  }

  // A passed-in view must have been built by this updater, since its tag is cast to H without
  // checks.
  public View getView(View view, D model, ViewGroup parentView) {
    if (view == null) {
      view = createView(parentView);
    }
    final H holder = (H)view.getTag();
    updateHolder(holder, model);
    return view;
  }

  private View createView(ViewGroup parentView) {
    final View v = createView(mInflater, parentView);
    final H holder = createHolder(v);
    v.setTag(holder);
    return v;
  }

  protected abstract View createView(LayoutInflater inflater, ViewGroup parentView);

  protected abstract H createHolder(View v);

  // Holders that do not implement UpdatableWith are left unchanged unless a subclass overrides
  // this.
  protected void updateHolder(H holder, D data) {
    if (holder instanceof UpdatableWith) {
      ((UpdatableWith)holder).updateWith(data);
    }
  }

  // Builds a fresh view with no parent, so the inflater gets a null root.
  public View createView(D data) {
    return getView(null, data, null);
  }

  public LayoutInflater getInflater() {
    return mInflater;
  }

  public Context getContext() {
    return mInflater.getContext();
  }

  public Resources getResources() {
    return getContext().getResources();
  }

  public static class Factory {

    private final LayoutInflater mInflater;

    private Factory(LayoutInflater inflater) {
      mInflater = inflater;
    }

    public <D, H> ViewUpdater<D, H> create(int resId, Class<H> holderClass) {
      return new ViewUpdater<D, H>(mInflater) {

        // Looked up once, when the updater is created, rather than for every inflated view.
        private final Constructor<H> mHolderConstructor = findConstructor(holderClass);

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup parentView) {
          // Passing the parent with attachToRoot false applies its layout params without adding
          // the view; the caller attaches it.
          return inflater.inflate(resId, parentView, false);
        }

        @Override
        protected H createHolder(View v) {
          try {
            return mHolderConstructor.newInstance(v);
          } catch (IllegalAccessException e) {
            throw LangUtils.wtf(e);
          } catch (InstantiationException e) {
            throw LangUtils.wtf(e);
          } catch (InvocationTargetException e) {
            // Exceptions thrown inside the holder constructor are wrapped here with a message;
            // reflection access failures go through LangUtils.wtf.
            throw LangUtils.error("Exception during holder constructing", e);
          }
        }
      };
    }

    private static <T> Constructor<T> findConstructor(Class<T> holderClass) {
      LangUtils.require(holderClass != null, "holderClass can't be null");
      // The holder class needs a constructor taking exactly one View parameter.
      return Reflections.accessConstructor(holderClass, View.class);
    }
  }

}
