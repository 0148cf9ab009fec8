package com.calravel.component;

import android.location.Location;

import com.calravel.rbm.data.Station;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the list of stations near the device: those within 100 miles, then those within 250
 * miles, each group under its label and nearest first. Stations without coordinates are left out.
 */
public class LocationComposer {
    static final double MILES_NEAR = 100;
    static final double MILES_FAR = 250;
    private static final double METERS_PER_MILE = 1609.344;

    private Location currentLocation;
    private final List<Station> nearbyStations = new ArrayList<>();

    public void setCurrentLocation(Location location) {
        currentLocation = location;
    }

    /** The stations of the last list built, nearest first. */
    public List<Station> getNearbyStations() {
        return nearbyStations;
    }

    /** A mixed list of the two labels and the stations; sets each station's distance in miles. */
    public List<Object> aggregate(List<Station> stations, String label100, String label250) {
        // Cleared first, so it is empty after a call without a location.
        nearbyStations.clear();
        if (currentLocation == null) {
            // Without a location nothing can be measured, so the list is empty.
            return new ArrayList<>();
        }
        for (Station station : stations) {
            if (station.getLatitude() == null || station.getLongitude() == null) continue;
            // distanceBetween writes the distance in meters into element 0.
            final float[] meters = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    station.getLatitude(), station.getLongitude(), meters);
            // Rounded to whole miles, e.g. 160934 m gives 100 mi, which still counts as near.
            final int miles = (int) Math.round(meters[0] / METERS_PER_MILE);
            // Stations farther away are left out, and their distance is not set.
            if (miles <= MILES_FAR) {
                station.setDistance(miles);
                nearbyStations.add(station);
            }
        }
        // Sorted by distance so that each label comes before the first station of its group.
        Collections.sort(nearbyStations, Comparator.comparingInt(Station::getDistance));

        final List<Object> result = new ArrayList<>();
        boolean farLabelAdded = false;
        for (Station station : nearbyStations) {
            if (station.getDistance() <= MILES_NEAR) {
                // result is empty only before the first station, so the near label is added once.
                // It is missing when no station is near.
                if (result.isEmpty()) result.add(label100);
            } else if (!farLabelAdded) {
                result.add(label250);
                farLabelAdded = true;
            }
            result.add(station);
        }
        return result;
    }
}
