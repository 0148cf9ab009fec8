package com.calravel.commons.androidx.recyclerview.widget;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked to start dragging a list item, e.g. when its drag handle is pressed.
 */
public interface OnStartDragListener {
    /**
     * The holder passed in is the row whose drag should begin.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
