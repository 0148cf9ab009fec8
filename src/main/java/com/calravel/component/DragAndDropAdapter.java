/*
 * Binds the station list taken from the edit-stations view model to a RecyclerView, one row per
 * station. Each row has a name, a logo loaded through Universal Image Loader and a drag handle.
 * Rows are selected by adapter position: toggleSelection and selectView change the position set,
 * and onBindViewHolder reads it to choose the row background. Editability comes from the view
 * model. It hides the drag handle and greys the name for fixed stations, and it blocks toggling
 * them. Clicks and drag starts are passed on to the listeners given to the constructor.
 */
package com.calravel.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.common.ktx.android.ViewKt;
import com.calravel.commons.androidx.recyclerview.widget.OnStartDragListener;
import com.calravel.commons.androidx.viewbinding.ViewBindingHolder;
import com.calravel.databinding.EditStationItemBinding;
import com.calravel.fragments.EditStationsViewModel;
import com.calravel.rbm.data.Station;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DragAndDropAdapter extends RecyclerView.Adapter<DragAndDropAdapter.Holder>
{
    private final Context context;
    private final DisplayImageOptions displayOptions;
    private final EditStationsViewModel viewModel;
    /**
     * Adapter positions of highlighted rows, not station ids; onBindViewHolder checks each
     * position against this set.
     */
    private final HashSet<Integer> selectedPositions;
    /**
     * The list obtained from the view model; remove and add change this list directly.
     */
    private final List<Station> stations;
    private final OnItemClickListener onItemClickListener;
    private final OnStartDragListener onStartDragListener;

    public DragAndDropAdapter(Context context, EditStationsViewModel viewModel, OnItemClickListener onItemClickListener, OnStartDragListener onStartDragListener)
    {
        this.context = context;
        this.viewModel = viewModel;
        this.onItemClickListener = onItemClickListener;
        this.onStartDragListener = onStartDragListener;
        // Stable ids come from getItemId, which uses station ids, so every station in the list
        // needs a distinct id.
        setHasStableIds(true);
        this.stations = viewModel.getStations();
        selectedPositions = new HashSet<>(stations.size());
        // Resetting the view before loading clears a recycled ImageView, so the previous row's
        // logo is not left in it while the new one loads.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new Holder(parent, onItemClickListener, onStartDragListener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        ImageView iconImageView = holder.binding.iconImageView;
        Station station = getItem(position);
        boolean editable = viewModel.isEditable(station.getId());
        // Only editable stations show a drag handle, so fixed ones cannot be dragged from their
        // row.
        ViewKt.setDisplaying(holder.binding.dragHandle, editable);

        int color = editable
                ? context.getResources().getColor(R.color.black)
                : context.getResources().getColor(R.color.gray);
        holder.binding.editStationName.setTextColor(color);
        holder.binding.editStationName.setText(station.getName());

        ImageLoader.getInstance().displayImage(station.getActiveHeaderLogoUrl(), iconImageView, displayOptions);
        // Both branches set a background because holders are recycled; without the else branch a
        // reused row would keep the selected colour.
        if (selectedPositions.contains(position))
        {
            int bgColor = context.getResources().getColor(R.color.selected_item_color);
            holder.itemView.setBackgroundColor(bgColor);
        }
        else
        {
            Drawable bg = context.getResources().getDrawable(R.drawable.background);
            holder.itemView.setBackground(bg);
        }
    }

    @Override
    public int getItemCount()
    {
        return stations.size();
    }

    @Override
    public long getItemId(int i)
    {
        // The station id is also what toggleSelection passes to isEditable.
        return getItem(i).getId();
    }

    public Station getItem(int i)
    {
        return stations.get(i);
    }

    public void remove(Station selectedStation)
    {
        // Unlike add, this does not notify the adapter, so the rows on screen change only after a
        // later notify call.
        stations.remove(selectedStation);
    }

    public void add(Station selectedStation)
    {
        stations.add(selectedStation);
        notifyDataSetChanged();
    }

    public boolean contains(Station selectedStation)
    {
        return stations.contains(selectedStation);
    }

    public void toggleSelection(int pos)
    {
        // For example, toggling position 2 of an editable station adds 2 to the set or removes it,
        // then rebinds every row. A non-editable station only shows a toast and leaves the
        // selection as it was.
        boolean editable = viewModel.isEditable(getItemId(pos));
        if(editable) {
            if (selectedPositions.contains(pos)) {
                // pos is boxed to an Integer, because Set has only remove(Object), so the position
                // value itself is removed.
                selectedPositions.remove(pos);
            } else {
                selectedPositions.add(pos);
            }
            notifyDataSetChanged();
        }
        else {
            Toast.makeText(context, context.getString(R.string.primary_station_alert), Toast.LENGTH_SHORT).show();
        }
    }

    public void removeSelection()
    {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike toggleSelection, this sets or clears the position without checking whether the
     * station is editable.
     */
    public void selectView(int pos, boolean value)
    {
        if (value)
        {
            selectedPositions.add(pos);
        }
        else
        {
            selectedPositions.remove(pos);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount()
    {
        return selectedPositions.size();
    }

    public Set<Integer> getSelectedPositions()
    {
        // Returns the adapter's own set, so changes made by the caller alter which rows appear
        // selected.
        return selectedPositions;
    }

    public static class Holder extends ViewBindingHolder<EditStationItemBinding>
    {
        private final OnItemClickListener onItemClickListener;

        public Holder(ViewGroup parent, OnItemClickListener onItemClickListener, OnStartDragListener onStartDragListener)
        {
            super(EditStationItemBinding::inflate, parent);
            this.onItemClickListener = onItemClickListener;
            // Taps on the whole row go to onClick, which reports the row's current adapter
            // position.
            itemView.setOnClickListener(this::onClick);
            binding.dragHandle.setOnTouchListener((v, event) -> {
                // A drag starts as soon as the handle is touched, without a long press.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    onStartDragListener.onStartDrag(this);
                }
                // Returning false leaves the touch event unconsumed, so the rest of the touch
                // handling for the view still runs.
                return false;
            });
        }

        private void onClick(View v)
        {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned when the holder has no current adapter
            // position, so the click is ignored.
            if (position == -1) {
                return;
            }
            if (v == itemView) {
                onItemClickListener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(int pos);
    }
}
