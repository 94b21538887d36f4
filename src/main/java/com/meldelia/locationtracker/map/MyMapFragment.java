/*
 * Sets up the map each time the fragment starts, turning off the my-location layer, compass, tilt
 * and rotation while keeping the location button, and pans the camera to wherever the user taps.
 */
package com.meldelia.locationtracker.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

public class MyMapFragment extends SupportMapFragment implements GoogleMap.OnMapClickListener {

    @Override
    public void onStart() {
        GoogleMap map = getMap();
        // getMap returns null until the map is available, and then setup is skipped for this
        // start.
        if (map != null) {
            map.setMyLocationEnabled(false);
            UiSettings uiSettings = map.getUiSettings();
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            map.setOnMapClickListener(this);
        }
        super.onStart();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        getMap().animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }
}
