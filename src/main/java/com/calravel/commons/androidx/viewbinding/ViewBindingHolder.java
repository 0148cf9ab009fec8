package com.calravel.commons.androidx.viewbinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * A view holder that inflates its binding into the parent (without attaching it) and keeps it in
 * {@link #binding}, for Java holders.
 */
public class ViewBindingHolder<T extends ViewBinding>
        extends com.calravel.commons.extension.androidx.viewbinding.ViewBindingHolder<T> {

    /** The shape of a binding's static inflate method. */
    public interface Inflater<T> {
        /**
         * Matches a generated binding's static inflate(LayoutInflater, ViewGroup, boolean), so a
         * method reference to it fits here.
         */
        T inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent);
    }

    public final T binding;

    protected ViewBindingHolder(Inflater<T> inflater, ViewGroup parent) {
        // With attachToParent false, the root gets layout params from the parent but is not added
        // to it; the list adds it later.
        super(inflater.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        // Copied from the superclass so Java holders can read a field.
        binding = getBinding();
    }
}
