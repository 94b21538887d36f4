package com.meldelia.locationtracker.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.meldelia.locationtracker.AfterConnectedTask;
import com.meldelia.locationtracker.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One-shot location lookups through the fused location API. Calls that need the connection are
 * handed to after.
 */
public class MyLocationFinder {
    private Context context;
    private LocationManager mLocationManager;
    private final GoogleApiClient mGoogleApiClient;
    private final AfterConnectedTask after = new AfterConnectedTask();
    private final SharedPreferences sharedPref;
    private final Map<LocationListener, LocationListener> requests = new HashMap<>();

    public MyLocationFinder(Context context ) {
        this.context = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        mGoogleApiClient = new GoogleApiClient.Builder( context )
                .addConnectionCallbacks( after )
                .addOnConnectionFailedListener(after)
                .addApi(LocationServices.API)
                .build();
        // Connecting starts at once, but calls that need the connection are queued on after.
        mGoogleApiClient.connect();
    }

    /**
     * after is told about the disconnect before the client disconnects.
     */
    public void close(){
        after.onDisconnect();
        mGoogleApiClient.disconnect();
    }
    /**
     * True if either GPS or network location is switched on.
     */
    public boolean isProvicderEnabled() {
        return mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) || mLocationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }


    /**
     * Offers to open the system location settings. The dialog is built on context, so context must
     * be able to show windows.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Title
        alertDialog.setTitle("Location settings");

        // Setting Dialog Message
        alertDialog.setMessage("Location service is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public void requestLocation(final LocationListener locationListener) {
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(2000);

        // Power saving counts as on unless the preference turns it off.
        boolean powersaving = sharedPref.getBoolean(context.getString(R.string.pref_service_save_power), true);
        if (powersaving) {
            locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }

        // getLastLocation needs the connection too, so the lookup is queued on after as well.
        after.add(new Runnable() {
            @Override
            public void run() {
                // getLastLocation gives null when no fix is known. The next branch then requests a fresh
                // update.
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // reuse the last known location if it is at most four minutes old
                if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() <= 240000L){
                    locationListener.onLocationChanged(lastLocation);
                } else {
                    // Otherwise one update is requested, already connected here. The inner listener
                    // unregisters itself after the first fix, so the caller gets a single callback.
                    LocationListener oneShot = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            locationListener.onLocationChanged(location);
                            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                        }
                    };
                    // Kept by the caller's listener, so that cancel can find what was registered.
                    requests.put(locationListener, oneShot);
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, oneShot);
                }
            }
        });
    }

    /**
     * Removal is queued like the request, so it also waits for the connection. A request answered
     * from the last location registered nothing, so there is nothing to remove.
     */
    public void cancel(final LocationListener locationListener) {
        after.add(new Runnable() {
            @Override
            public void run() {
                LocationListener oneShot = requests.remove(locationListener);
                if (oneShot != null) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, oneShot);
                }
            }
        });

    }

}
