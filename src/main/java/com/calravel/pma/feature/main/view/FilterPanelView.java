package com.calravel.pma.feature.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The filter panel of a news list: an "All" chip followed by one chip per filter criterion, one of
 * them checked at a time. Checking a criterion tells the item-select listener (with the
 * criterion's position); checking "All" tells the cancel listener.
 */
public class FilterPanelView extends HorizontalScrollView {

    public interface OnItemSelectListener {
        void onItemSelect(String item, int position);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /**
     * The label callers compare against to recognise the chip that clears the filter.
     */
    public static final String ALL = "All";

    private final ChipGroup chipGroup;
    private List<String> items = Collections.emptyList();
    @Nullable
    private OnItemSelectListener onItemSelectListener;
    @Nullable
    private OnCancelListener onCancelListener;

    public FilterPanelView(Context context) {
        this(context, null);
    }

    public FilterPanelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        chipGroup = new ChipGroup(context);
        chipGroup.setSingleLine(true);
        chipGroup.setSingleSelection(true);
        chipGroup.setSelectionRequired(true);
        addView(chipGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ChipGroup getChipGroup() {
        return chipGroup;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * Replaces the chips; none is checked afterwards.
     */
    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        chipGroup.removeAllViews();
        addChip(ALL, -1);
        for (int i = 0; i < this.items.size(); i++) {
            addChip(this.items.get(i), i);
        }
    }

    private void addChip(String label, int position) {
        Chip chip = new Chip(getContext());
        chip.setId(View.generateViewId());
        chip.setText(label);
        chip.setCheckable(true);
        chip.setCheckedIconVisible(false);
        chip.setOnCheckedChangeListener((button, isChecked) -> {
            if (!isChecked) return;
            if (position < 0) {
                if (onCancelListener != null) onCancelListener.onCancel();
            } else if (onItemSelectListener != null) {
                onItemSelectListener.onItemSelect(label, position);
            }
        });
        chipGroup.addView(chip);
    }

    /**
     * Checks the chip of the criterion at position in the items.
     */
    public void setChecked(int position, boolean checked) {
        setCheckedByChipIndex(position + 1, checked);
    }

    /**
     * Checks a chip by its index among the chips, the "All" chip being index 0.
     */
    public void setCheckedByChipIndex(int chipIndex, boolean checked) {
        if (chipIndex < 0 || chipIndex >= chipGroup.getChildCount()) return;
        ((Chip) chipGroup.getChildAt(chipIndex)).setChecked(checked);
    }

    public void setOnItemSelectListener(@Nullable OnItemSelectListener listener) {
        onItemSelectListener = listener;
    }

    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        onCancelListener = listener;
    }

    /**
     * Filters the given list by the checked criterion; "All" shows every item.
     */
    public void setupListenersForFilterable(Filterable filterable) {
        setOnItemSelectListener((item, position) -> filterable.getFilter().filter(item));
        setOnCancelListener(() -> filterable.getFilter().filter(null));
    }
}
