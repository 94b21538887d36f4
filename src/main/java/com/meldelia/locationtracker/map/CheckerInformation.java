/*
 * Copies the id, latitude and longitude of the cursor's current row into final primitive fields,
 * so the values stay usable after the cursor moves or closes.
 */
package com.meldelia.locationtracker.map;

import android.database.Cursor;

import com.meldelia.locationtracker.storage.LocationProvider;

/**
 * One stored location, read from the cursor's current row.
 */
public class CheckerInformation {
    final long id;
    final double latitude;
    final double longitude;

    /**
     * The cursor must already be positioned on a row; the constructor reads that row and never
     * moves the cursor itself.
     */
    public CheckerInformation(Cursor cursor) {
        id = LocationProvider.getID(cursor);
        latitude = LocationProvider.getLatitude(cursor);
        longitude = LocationProvider.getLongitude(cursor);
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
