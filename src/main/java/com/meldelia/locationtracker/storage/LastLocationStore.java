/*
 * Saves the map's last centre and zoom in the activity's private preferences and reads them back,
 * falling back to latitude and longitude 0 and zoom 1 when nothing has been stored yet.
 */
package com.meldelia.locationtracker.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.meldelia.locationtracker.R;

/**
 * Stores the last location visible on the map and the zoom level to remember it for next start
 */
public class LastLocationStore {

    public static final double DEFAULT_LATLNG = 0;
    public static final float DEFAULT_ZOOM = 1f;

    private final SharedPreferences sharedPref;
    private final String lastLatitude;
    private final String lastLongitude;
    private final String lastZoom;

    public LastLocationStore(Activity activity) {
        // getPreferences uses a file named after the activity class, so only instances built from
        // the same activity class see these values.
        sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
        lastLatitude = activity.getString(R.string.last_latitude);
        lastLongitude = activity.getString(R.string.last_longitude);
        lastZoom = activity.getString(R.string.last_zoom);
    }

    public void saveLocation(LatLng location, float zoom) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Coordinates are kept as strings because preferences have no double type. String.valueOf
        // and Double.parseDouble in loadLocation give back the same double.
        editor.putString(lastLatitude, String.valueOf(location.latitude));
        editor.putString(lastLongitude, String.valueOf(location.longitude));

        editor.putFloat(lastZoom, zoom);

        // apply writes in the background and reports no failure to the caller.
        editor.apply();
    }

    public LatLng loadLocation() {
        return new LatLng(Double.parseDouble(sharedPref.getString(lastLatitude, String.valueOf(DEFAULT_LATLNG))),
                Double.parseDouble(sharedPref.getString(lastLongitude, String.valueOf(DEFAULT_LATLNG))));
    }

    public float loadZoom(){
        return sharedPref.getFloat(lastZoom, DEFAULT_ZOOM);
    }
}
