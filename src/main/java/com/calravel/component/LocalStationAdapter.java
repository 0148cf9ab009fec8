package com.calravel.component;

import android.content.Context;

import com.calravel.rbm.data.Station;

import java.util.List;

/**
 * The list of nearby stations: each row tells the station's distance.
 */
public class LocalStationAdapter extends BaseStationAdapter {
    public LocalStationAdapter(Context context, List<?> items) {
        super(context, items);
    }

    @Override
    protected CharSequence describe(Station station) {
        // The tagline is used when the distance is unknown.
        return station.getDistance() == null ? super.describe(station) : station.getFormattedDistance();
    }
}
