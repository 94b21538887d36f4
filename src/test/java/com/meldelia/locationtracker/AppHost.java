/*
 * Static helpers that let Robolectric tests drive the app as a device would. They launch the main
 * activity, write rows through LocationProvider, pump the main looper until background work lands,
 * feed location updates to the shadow LocationManager, and run queued AddressFinderService intents
 * against a stubbed geocoder. launch, simulateFix and runAddressLookups end by calling settle, so
 * callers can assert right after them; insert and setNetworkLocation do not. All helpers share the
 * one Robolectric application, so rows and started services persist across calls within a test.
 */
package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.meldelia.locationtracker.MainTabAdapter.FragmentName;
import com.meldelia.locationtracker.service.AddressFinderService;
import com.meldelia.locationtracker.storage.LocationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Does the device's part in tests: the launcher, the main looper, started services and fixes.
 */
public class AppHost {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the manifest's launcher activity, as the device's launcher does, and waits for the
     * first cursor.
     */
    public static ActivityController<MapActivity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails at once if the manifest's launcher entry resolves to any activity other than
        // MapActivity.
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the fragments and their loaders are
        // running before settle pumps the looper.
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        settle();
        return controller;
    }

    public static long insert(double lat, double lng, long time) {
        // The provider returns the new row's URI, whose last path segment is the row id. The empty
        // string stores the row with no address yet.
        return Long.parseLong(LocationProvider.insert(app().getContentResolver(), "", lat, lng, time)
                .getLastPathSegment());
    }

    public static GoogleMap map(MapActivity activity) {
        // Reaches the GoogleMap through the Map tab's fragment and its child SupportMapFragment
        // with id map.
        return ((SupportMapFragment) activity.getFragment(FragmentName.Map).getChildFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    /**
     * Runs the main looper while the loaders' and lookups' threads finish their work.
     */
    public static void settle() {
        // A fixed 50 rounds of at least 10 ms each gives worker threads about half a second. It
        // does not check that the work finished; waitFor does that.
        for (int i = 0; i < 50; i++) {
            idle();
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 500 rounds, about five seconds of sleep, and stops as soon as the
        // condition holds. The final assert turns a timeout into a test failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        try {
            // The real sleep lets worker threads run; idling the looper afterwards delivers
            // whatever they posted to the main thread.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a silently shortened wait.
            throw new AssertionError(e);
        }
        // One frame of the device's clock, so posted layouts and frame callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Runs the AddressFinderService requests started so far, each as Android does: created, its
     * intent handled, destroyed. The device's geocoder answers with the given addresses, or as
     * the test's shadow says for null.
     */
    public static void runAddressLookups(List<Address> answer) {
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            // Only AddressFinderService intents are run; other started services, such as the
            // tracking starter, are skipped here but still cleared below.
            if (intent.getComponent().getClassName().equals(AddressFinderService.class.getName())) {
                IntentServiceController<AddressFinderService> service =
                        Robolectric.buildIntentService(AddressFinderService.class, intent).create();
                if (answer != null) {
                    // The geocoder is read from the service's private field after create, so the
                    // answer is stubbed on the same instance that handleIntent then uses.
                    Geocoder geocoder = ReflectionHelpers.getField(service.get(), "geocoder");
                    shadowOf(geocoder).setFromLocation(answer);
                }
                service.handleIntent().destroy();
            }
        }
        // Clearing stops a later call from running the same requests twice; settle then lets the
        // app react to what the lookups wrote.
        shadowOf(app()).clearStartedServices();
        settle();
    }

    public static Address address(String country, String adminArea, String locality) {
        // Only country, admin area and locality are set; tests pass null for the parts they leave
        // out.
        Address address = new Address(Locale.US);
        address.setCountryName(country);
        address.setAdminArea(adminArea);
        address.setLocality(locality);
        return address;
    }

    /** A fix of the network provider, whose requests the fused location stand-in serves. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the wall clock so the location carries a current time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static void simulateFix(double latitude, double longitude) {
        // The shadow delivers the location to listeners registered with the LocationManager;
        // settle then lets the app's main-thread callbacks run.
        shadowOf(locationManager()).simulateLocation(fix(latitude, longitude));
        settle();
    }

    public static void setNetworkLocation(boolean on) {
        // Tests turn the network provider on before they expect the app to receive locations.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Cursor row(long id) {
        // The caller owns the returned cursor. If the row was deleted, it has a count of 0 and
        // moveToFirst leaves it on no row.
        Cursor cursor = app().getContentResolver().query(LocationProvider.CONTENT_URI, null, "_id=" + id, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Application.LOCATION_SERVICE);
    }
}
