package com.calravel.commons.androidx.recyclerview.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/** Simple item callback that calls `equals` on items for all checks. */
public class ItemCallbackOnEquals<T> extends DiffUtil.ItemCallback<T> {
    @Override
    public boolean areItemsTheSame(@NonNull T o, @NonNull T t1) {
        // Identity and contents use the same test, so any change in equals makes DiffUtil treat
        // the row as removed and inserted, never as changed in place.
        return Objects.equals(o, t1);
    }

    @Override
    public boolean areContentsTheSame(@NonNull T o, @NonNull T t1) {
        return Objects.equals(o, t1);
    }
}
