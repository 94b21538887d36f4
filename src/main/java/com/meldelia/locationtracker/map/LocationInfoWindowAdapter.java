/*
 * Builds the contents of a marker's info window from the stored row whose id is the marker's
 * title. getInfoContents reads that row and shows coordinates, date, time and address. When the
 * address is empty, it starts a lookup whose result is stored in the provider before the window is
 * reopened. The marker's snippet acts as a flag between two openings of the same window when a
 * lookup found nothing. Callbacks for the reopening are queued on task and run when
 * LocationFragment forwards the next cursor to onCursorChanged.
 */
package com.meldelia.locationtracker.map;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldelia.locationtracker.AfterCursorChangedTask;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.address.AddressFinder;
import com.meldelia.locationtracker.address.AddressFinderListener;
import com.meldelia.locationtracker.cursorloader.LoaderListener;
import com.meldelia.locationtracker.storage.LocationProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, LoaderListener {
    private final LayoutInflater inflater;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat timeFormat;
    private final AddressFinder addressFinder;
    private final String loading;
    private final String service_not_available;
    private final AfterCursorChangedTask task;

    private Context context;
    private MarkerManager markerManager;

    public LocationInfoWindowAdapter(Context context, MarkerManager markerManager) {
        this.context = context;
        this.markerManager = markerManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat("yy/MM/dd", Resources.getSystem().getConfiguration().locale);
        timeFormat = new SimpleDateFormat("HH:mm", Resources.getSystem().getConfiguration().locale);
        addressFinder = new AddressFinder(context);
        loading = context.getString(R.string.loading);
        service_not_available = context.getString(R.string.service_not_available);

        task = new AfterCursorChangedTask();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame and asks getInfoContents for what goes
        // inside it.
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {

        final LatLng latlng = marker.getPosition();
        final long id = Long.valueOf(marker.getTitle());
        // The row is read fresh by _id, so the window shows the stored state rather than data kept
        // on the marker.
        Cursor cursor = context.getContentResolver().query(LocationProvider.CONTENT_URI, null, "_id=" + id, null, null);
        try {
            if (cursor.moveToFirst()) {
                View view = inflater.inflate(R.layout.element_marker_info, null, false);

                TextView latLngView = (TextView) view.findViewById(R.id.latlng);

                // Four decimals, so 12.345678 becomes 12.3457; the default locale decides the
                // decimal separator.
                latLngView.setText(String.format("%.4f, %.4f", latlng.latitude, latlng.longitude));

                Date date = new Date(LocationProvider.getTime(cursor));

                TextView timeView = (TextView) view.findViewById(R.id.time);
                timeView.setText(timeFormat.format(date));

                TextView dateView = (TextView) view.findViewById(R.id.date);
                dateView.setText(dateFormat.format(date));

                final TextView addressView = (TextView) view.findViewById(R.id.address);

                String address = LocationProvider.getAddress(cursor);
                if (address.equals("")) {
                    if (marker.getSnippet() != null) { // snippet is set when the previous lookup found no address
                        addressView.setText(service_not_available);
                        marker.setSnippet(null); // reset this
                        return view;
                    }

                    // A first opening without an address shows the loading text while the lookup
                    // runs.
                    addressView.setText(loading);

                    addressFinder.find(id, latlng.latitude, latlng.longitude, new AddressFinderListener() {
                        @Override
                        public void onDone(String address) {

                            // A failed lookup sets the snippet flag and reopens the window. The
                            // next getInfoContents call then takes the not-available branch and
                            // clears the flag, so a later opening tries again.
                            if (address.equals("")) {
                                marker.setSnippet("unavailable");
                                marker.showInfoWindow();
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("address", address);

                                // Queued before the update, so the next cursor change reopens the
                                // window on the marker rebuilt for this id, which then finds the
                                // stored address.
                                task.add(new LoaderListener() {
                                    @Override
                                    public void onCursorChanged(Cursor cursor) {
                                        markerManager.getMarker(id).showInfoWindow();
                                    }
                                });

                                context.getContentResolver().update(LocationProvider.CONTENT_URI, values, "_id= " + id, null);
                                // The Maps library draws the window as an image, so setting this
                                // text does not redraw it; the queued showInfoWindow does that.
                                addressView.setText(address);
                            }
                        }
                    });
                    return view;
                } else {
                    addressView.setText(address);
                }

                return view;
            } else {
                // No row has this id any more, so the marker is removed and no contents are
                // returned.
                marker.remove();
            }

            return null;

        } finally {
            // Runs on every path, including the early returns.
            cursor.close();
        }
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        // Runs the callbacks queued by successful lookups.
        task.execute(cursor);
    }
}
