/*
 * Shows stored locations as map markers and lets the user add points. MapActivity delivers cursors
 * to onCursorChanged while the fragment is started. Each cursor rebuilds the markers through
 * MarkerManager, then runs callbacks queued on task, then goes to the info window adapter. Button
 * and long-press handlers queue a callback on task and then ask the activity to reload, so fitting
 * the camera or inserting a point happens only after the matching cursor arrives. The camera is
 * restored from LastLocationStore on creation and saved on stop; with no map, the map controls are
 * hidden and the fragment never registers for cursors.
 */
package com.meldelia.locationtracker.map;

import android.content.ContentUris;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.meldelia.locationtracker.AfterCursorChangedTask;
import com.meldelia.locationtracker.MapActivity;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.cursorloader.LoaderListener;
import com.meldelia.locationtracker.storage.LastLocationStore;
import com.meldelia.locationtracker.storage.LocationProvider;

public class LocationFragment extends Fragment implements View.OnClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnInfoWindowClickListener, LoaderListener {

    /**
     * Looked up in onActivityCreated; googleMap, markerManager, adapter and myLocationFinder stay
     * null when getMap returns null.
     */
    private SupportMapFragment map;
    private LocationInfoWindowAdapter adapter;
    private MarkerManager markerManager;
    private GoogleMap googleMap;
    private MyLocationFinder myLocationFinder;
    private LastLocationStore lastLocationStore;
    private AfterCursorChangedTask task = new AfterCursorChangedTask();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map, container, false);

        view.findViewById(R.id.today).setOnClickListener(this);
        view.findViewById(R.id.all).setOnClickListener(this);
        view.findViewById(R.id.saveHere).setOnClickListener(this);
        view.findViewById(R.id.here).setOnClickListener(this);


        return view;
    }

    private void updateMarker(final Cursor cursor) {

        // Every row of the cursor is added between startTransition and endTransition; a null or
        // empty cursor still makes both calls.
        markerManager.startTransition();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                final CheckerInformation info = new CheckerInformation(cursor);
                markerManager.add(info);
            } while (cursor.moveToNext());
        }

        markerManager.endTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:

                // Queued before loadAll so it runs after updateMarker has built markers for the
                // new cursor and getLatLngBounds can cover them. Null bounds leave the camera
                // where it is.
                task.add(new LoaderListener() {
                    @Override
                    public void onCursorChanged(Cursor cursor) {
                        LatLngBounds bounds = markerManager.getLatLngBounds();
                        if (bounds != null) {
                            moveToBounds(bounds);
                        }
                    }
                });
                ((MapActivity) getActivity()).loadAll();

                break;
            case R.id.today:

                task.add(new LoaderListener() {
                    @Override
                    public void onCursorChanged(Cursor cursor) {
                        LatLngBounds bounds = markerManager.getLatLngBounds();
                        if (bounds != null) {
                            moveToBounds(bounds);
                        }
                    }
                });
                ((MapActivity) getActivity()).loadToday();
                break;
            case R.id.here:

                // Without an enabled provider, the settings prompt is shown instead of a search.
                if (!myLocationFinder.isProvicderEnabled()) {
                    myLocationFinder.showSettingsAlert();
                } else {
                    goToMyLocation();
                }
                break;
            case R.id.saveHere:
                // Saves the point at the centre of the current camera view.
                CameraPosition position = map.getMap().getCameraPosition();
                final double latitude = position.target.latitude;
                final double longitude = position.target.longitude;

                saveAfterToday(latitude, longitude);
                break;
        }
    }

    private void goToMyLocation() {

        // The toast is shown after the request is made. The first non-null fix cancels it and
        // animates the camera to that spot at zoom 15.
        final Toast toast = Toast.makeText(getActivity(), getString(R.string.finding_current_location), Toast.LENGTH_SHORT);

        myLocationFinder.requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    map.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    toast.cancel();
                }
            }
        });
        toast.show();
    }

    private void saveLatLng(double latitude, double longitude) {
        long time = System.currentTimeMillis();
        // Inserted with an empty address, so the info window starts a lookup when it opens. The
        // current time stamp places it among today's records.
        Uri uri = LocationProvider.insert(getActivity().getContentResolver(), "", latitude, longitude, time);
        final long id = ContentUris.parseId(uri);
        // Opening the window waits for the next cursor change, by which time updateMarker has
        // created a marker for this id.
        task.add(new LoaderListener() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                markerManager.getMarker(id).showInfoWindow();
            }
        });

    }

    private void moveToBounds(LatLngBounds bounds) {
        // 50 is the padding in pixels between the bounds and the map edge.
        map.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        saveAfterToday(latLng.latitude, latLng.longitude);
    }

    /**
     * Used by "Save here" and a long press, so the new point gets a marker in any map state.
     */
    private void saveAfterToday(final double latitude, final double longitude) {
        // loadToday runs first and the insert waits for its cursor; saveLatLng then queues its own
        // callback for the cursor change that follows.
        task.add(new LoaderListener() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                saveLatLng(latitude, longitude);
            }
        });

        ((MapActivity) getActivity()).loadToday();
    }

    public void viewOnMap(final long id) {
        // Needs a marker for this id in the current set. The camera centres on it at zoom 15
        // without animation, and its info window opens.
        final Marker marker = markerManager.getMarker(id);
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
        marker.showInfoWindow();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Marker titles hold the row id as a decimal string, which the list uses to find the row.
        long id = Long.valueOf(marker.getTitle());
        ((MapActivity) getActivity()).viewOnList(id);

    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Markers are rebuilt before task runs so queued callbacks find markers for the new rows;
        // the adapter then runs its own queued callbacks.
        updateMarker(cursor);
        task.execute(cursor);
        adapter.onCursorChanged(cursor); // manual call
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lastLocationStore = new LastLocationStore(getActivity());

        map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        googleMap = map.getMap(); // could be null in fail case
        if (googleMap != null) {
            googleMap.setOnMapLongClickListener(this);
            googleMap.setOnInfoWindowClickListener(this);
            markerManager = new MarkerManager(googleMap);

            adapter = new LocationInfoWindowAdapter(getActivity(), markerManager);
            googleMap.setInfoWindowAdapter(adapter);

            myLocationFinder = new MyLocationFinder(getActivity());


            LatLng latLng = lastLocationStore.loadLocation();
            // Both coordinates equal to DEFAULT_LATLNG is the store's sign that nothing was saved.
            // In that case the camera starts at the fixed coordinates below and a location search
            // is requested.
            boolean nothingStored = latLng.latitude == LastLocationStore.DEFAULT_LATLNG
                    && latLng.longitude == LastLocationStore.DEFAULT_LATLNG;
            if (nothingStored) {
                latLng = new LatLng(34.0778, 44.8791);
            }

            // The stored zoom is used even when the position fell back.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, lastLocationStore.loadZoom()));
            // Requested after the move, so that a fix already known is not undone by it.
            if (nothingStored) {
                goToMyLocation();
            }
        } else {
            // Hides the controls that need a map; getView works here because onCreateView has
            // already returned.
            View view = getView();
            view.findViewById(R.id.hide1).setVisibility(View.GONE);
            view.findViewById(R.id.hide2).setVisibility(View.GONE);
            view.findViewById(R.id.here).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a working map registers, because onCursorChanged relies on markerManager and
        // adapter.
        if (googleMap != null) {
            ((MapActivity) getActivity()).registerLocationListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleMap != null) {
            // Saves target and zoom so the next onActivityCreated restores this view.
            CameraPosition position = googleMap.getCameraPosition();
            lastLocationStore.saveLocation(position.target, position.zoom);
            ((MapActivity) getActivity()).unregisterLocationListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null when no map was available, since the finder is only created along with one.
        if (myLocationFinder != null) {
            myLocationFinder.close();
        }
    }
}
