/*
 * Background service that keeps periodic location tracking running while the power preference is
 * on. Each start command removes the registered updates, asks MyLocationFinder for one immediate
 * fix, then registers fused-location updates at the chosen interval, delivered as broadcasts to
 * WakeUpReceiver. Registration is delayed until a full interval has passed since the last tracked
 * time. Work needing the Google API client is handed to task, which is also the client's
 * connection callback, and START_STICKY lets the system restart the service after it is killed.
 */
package com.meldelia.locationtracker.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.meldelia.locationtracker.AfterConnectedTask;
import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.map.MyLocationFinder;
import com.meldelia.locationtracker.storage.LastTrackedTime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers the location update listener. When it receives the intent,
 * the result will be stored to local database.
 */
public class LocationTrackStarter extends Service implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set once tracking has been started, so onDestroy removes updates only in that case.
     */
    private boolean started = false;
    private Timer timer = new Timer();
    /**
     * The PendingIntent that updates are delivered to, kept so stopUpdate can remove that same
     * registration.
     */
    private PendingIntent intent;
    private SharedPreferences sharedPref;
    private AfterConnectedTask task;
    private GoogleApiClient mGoogleApiClient;
    private MyLocationFinder finder;
    private LastTrackedTime lastTrackedTime;
    private String pref_interval;

    @Override
    public void onCreate() {
        super.onCreate();
        pref_interval = getString(R.string.pref_service_interval);
        Context applicationContext = getApplicationContext();
        lastTrackedTime = new LastTrackedTime(applicationContext);
        task = new AfterConnectedTask();
        finder = new MyLocationFinder(applicationContext);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(task)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();

    }

    @Override
    public void onDestroy() {
        if (started) {
            stopUpdate();
            System.out.println("Location Tracker service stopped");
        }
        timer.cancel();
        task.onDisconnect();
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    public void startUpdate() {
        // Example: with the default interval of 600000 ms and the last fix tracked 200000 ms ago,
        // registration waits 400000 ms; if 600000 ms or more have passed it happens at once.
        final long lastTime = lastTrackedTime.getTime();
        long timeElapsed = System.currentTimeMillis() - lastTime;
        // The preference is stored as a string, so it is parsed to milliseconds here.
        final long interval = Long.parseLong(sharedPref.getString(pref_interval, "600000"));
        // The immediate fix is broadcast to WakeUpReceiver like a periodic update, so it is stored
        // through the same path.
        finder.requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent i = new Intent(getApplicationContext(), WakeUpReceiver.class);
                i.putExtra("com.google.android.location.LOCATION", location);
                sendBroadcast(i);
            }
        });
        if (interval - timeElapsed > 0 ){
            if (timer != null ) {
                // A cancelled Timer cannot schedule again, so a fresh one replaces it; cancelling
                // also drops any registration still waiting from an earlier start.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        registerUpdate(interval);
                    }
                }, interval - timeElapsed);
            }
        } else {
            registerUpdate(interval);
        }
    }

    private void registerUpdate(final long interval) {
        task.add(new Runnable() {
            @Override
            public void run() {
                // Recorded at registration, so a restart measures its delay from here even before
                // the first fix is written.
                lastTrackedTime.setTime(System.currentTimeMillis());
                Intent i = new Intent(getApplicationContext(), WakeUpReceiver.class);
                intent = PendingIntent.getBroadcast(getApplicationContext(), 1, i, 0);
                LocationRequest locationRequest = new LocationRequest();
                System.out.println("starting with " +interval);
                locationRequest.setInterval(interval);
                // Equal interval and fastest interval keep updates from arriving faster than the
                // chosen period.
                locationRequest.setFastestInterval(interval);
                boolean powersaving = sharedPref.getBoolean(getString(R.string.pref_service_save_power), true);
                if (powersaving){
                    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                } else {
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, intent);
            }
        });

    }

    private void stopUpdate() {
        // Checked now, but the removal itself runs later through task, and the field is cleared
        // only then.
        if (intent != null) {
            task.add(new Runnable() {
                @Override
                public void run() {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, intent);
                    intent = null;
                }
            });
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean powerEnabled = sharedPref.getBoolean(getString(R.string.pref_service_power), false);
        if (powerEnabled) {
            // Removing before registering keeps repeated start commands from stacking
            // registrations.
            stopUpdate();
            startUpdate();
            started = true;
            System.out.println("Location Tracker service started");
        } else {
            System.out.println("Location Tracker service stopped (not expected)");
            // Tracking is switched off, so the service ends itself instead of staying idle.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, getString(R.string.unable_to_connect_google_api), Toast.LENGTH_LONG).show();
    }
}
