/*
 * Drives LocationTrackStarter under Robolectric. startTracker writes the power and interval
 * preferences, turns on network location and starts the service. storedLatitudes runs by hand any
 * LocationWriterService intents that were queued, then reads back the stored latitudes.
 * periodicRequests counts the shadow LocationManager's network requests that have a given
 * interval. The tests cover storing a fix at once, periodic fixes, waiting out the interval,
 * stopping when the power preference is off, and starting on boot.
 */
package com.meldelia.locationtracker.service;

import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.fix;
import static com.meldelia.locationtracker.AppHost.locationManager;
import static com.meldelia.locationtracker.AppHost.setNetworkLocation;
import static com.meldelia.locationtracker.AppHost.settle;
import static com.meldelia.locationtracker.AppHost.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.preference.PreferenceManager;

import com.meldelia.locationtracker.R;
import com.meldelia.locationtracker.storage.LastTrackedTime;
import com.meldelia.locationtracker.storage.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackStarterTest {
    /**
     * The interval is stored as a string of milliseconds. startCommand passes flags 0 and start id
     * 1.
     */
    private static ServiceController<LocationTrackStarter> startTracker(boolean on, String interval) {
        setNetworkLocation(true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_service_power), on)
                .putString(app().getString(R.string.pref_service_interval), interval).commit();
        ServiceController<LocationTrackStarter> tracker =
                Robolectric.buildService(LocationTrackStarter.class).create().startCommand(0, 1);
        settle();
        return tracker;
    }

    /** The rows stored once the services that WakeUpReceiver started have run, as Android runs them. */
    private static List<Double> storedLatitudes() {
        Intent intent;
        // Robolectric records started services without running them. Each call here pops its
        // intent, so every intent is handled once and later calls only run new ones; intents for
        // other services are thrown away.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(LocationWriterService.class.getName())) {
                Robolectric.buildIntentService(LocationWriterService.class, intent).create().handleIntent().destroy();
            }
        }
        List<Double> latitudes = new ArrayList<>();
        Cursor cursor = app().getContentResolver().query(LocationProvider.CONTENT_URI, null, null, null, null);
        while (cursor.moveToNext()) {
            latitudes.add(LocationProvider.getLatitude(cursor));
        }
        return latitudes;
    }

    private static int periodicRequests(long interval) {
        int count = 0;
        for (LocationRequest request : shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER)) {
            // Only requests with exactly this interval are counted, so requests with any other
            // interval do not affect the result.
            if (request.getIntervalMillis() == interval) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void trackingStoresFixAtOnceThenEachPeriodicFixUntilDestroyed() {
        // The last known network fix is expected to be stored as soon as tracking starts, before
        // any periodic fix comes in.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(10, 0));
        long before = System.currentTimeMillis();
        ServiceController<LocationTrackStarter> tracker = startTracker(true, "300000");

        assertEquals(List.of(10.0), storedLatitudes());
        assertTrue(new LastTrackedTime(app()).getTime() >= before);
        assertEquals(1, periodicRequests(300000));
        simulateFix(20, 0);
        assertEquals(List.of(10.0, 20.0), storedLatitudes());

        tracker.destroy();
        // Destroying the tracker is expected to withdraw its periodic request, so the fix at
        // latitude 30 is never stored.
        assertEquals(0, periodicRequests(300000));
        simulateFix(30, 0);
        assertEquals(List.of(10.0, 20.0), storedLatitudes());
    }

    @Test
    public void periodicUpdatesWaitOutIntervalSinceLastTrackedTime() {
        // Tracked 200000 ms ago with a 600000 ms interval leaves 400000 ms still to wait, so no
        // periodic request is expected yet.
        new LastTrackedTime(app()).setTime(System.currentTimeMillis() - 200000);
        startTracker(true, "600000");
        assertEquals(0, periodicRequests(600000));

        // Now the whole 600000 ms has passed since the last tracked time, so one periodic request
        // is expected.
        new LastTrackedTime(app()).setTime(System.currentTimeMillis() - 600000);
        startTracker(true, "600000");
        assertEquals(1, periodicRequests(600000));
    }

    @Test
    public void trackingOffStopsService() {
        assertTrue(shadowOf(startTracker(false, "600000").get()).isStoppedBySelf());
        assertTrue(shadowOf(locationManager()).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void bootStartsTracking() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();

        // Only the first service the boot broadcast started is checked.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationTrackStarter.class.getName(), started.getComponent().getClassName());
    }
}
