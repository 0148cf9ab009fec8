package com.calravel.commons.android.location;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Observable;

/** Gives the device's locations. */
public abstract class LocationProvider {
    /**
     * Volatile, so a location set on one thread is seen by reads on any other.
     */
    private static volatile Location sLastKnown;

    public abstract Observable<Location> location();

    /** The locations, asking in the activity to turn location on where it is off. */
    public static Observable<Location> locations(FragmentActivity activity) {
        // Each call builds a new AndroidLocationProvider for the activity.
        return new AndroidLocationProvider(activity).location();
    }

    /** Keeps the latest location any provider gave. */
    protected static void setLastKnown(Location location) {
        sLastKnown = location;
    }
}
