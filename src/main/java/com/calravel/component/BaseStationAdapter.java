/*
 * Feeds a ListView with a mixed list in which Station items become two-line rows and any other
 * item becomes a bold one-line header. The item's class decides its view type, its id and whether
 * it can be clicked, and describe lets subclasses choose a station's second line.
 */
package com.calravel.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * A station list: header strings (not clickable) and stations with their tagline.
 */
public class BaseStationAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_STATION = 1;

    private final LayoutInflater inflater;
    private final List<?> items;

    public BaseStationAdapter(Context context, List<?> items) {
        this.inflater = LayoutInflater.from(context);
        // Copies the list, so later changes to the caller's list leave this adapter's rows
        // unchanged.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        final Object item = items.get(position);
        // Headers have no id of their own and report -1.
        return item instanceof Station ? ((Station) item).getId() : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep header rows and station rows in separate recycling pools, so a
        // convertView has the layout of its item's type, which the casts below rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Station ? TYPE_STATION : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_STATION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = items.get(position);
        if (!(item instanceof Station)) {
            final TextView header = convertView != null ? (TextView) convertView
                    : (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            header.setTypeface(null, Typeface.BOLD);
            // Any non-station item is shown through String.valueOf, so a null header reads null.
            header.setText(String.valueOf(item));
            return header;
        }
        final View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        final Station station = (Station) item;
        ((TextView) view.findViewById(android.R.id.text1)).setText(station.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(describe(station));
        return view;
    }

    /** The second line of a station's row. */
    protected CharSequence describe(Station station) {
        // An empty string rather than null clears a recycled row's second line.
        return station.getTagline() == null ? "" : station.getTagline();
    }
}
