/*
 * Writes each delivered location to the location store with the current time, updates the last
 * tracked time that LocationTrackStarter measures its delay from, and then releases the wake lock
 * WakeUpReceiver took.
 */
package com.meldelia.locationtracker.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.meldelia.locationtracker.storage.LastTrackedTime;
import com.meldelia.locationtracker.storage.LocationProvider;

public class LocationWriterService extends IntentService {

    private LastTrackedTime lastTrackedTime;

    public LocationWriterService() {
        super("LocationWriterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lastTrackedTime = new LastTrackedTime(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
        LocationProvider.insert(getContentResolver(),"", location.getLatitude(), location.getLongitude(), System.currentTimeMillis());
        lastTrackedTime.setTime(System.currentTimeMillis());
        // Called last so the device stays awake until the row and the time are both stored.
        WakeUpReceiver.completeWakefulIntent(intent);
    }
}
