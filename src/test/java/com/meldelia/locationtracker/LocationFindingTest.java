package com.meldelia.locationtracker;

import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.fix;
import static com.meldelia.locationtracker.AppHost.locationManager;
import static com.meldelia.locationtracker.AppHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;

import com.google.android.gms.location.LocationListener;
import com.meldelia.locationtracker.map.MyLocationFinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationFindingTest {
    private final List<String> calls = new ArrayList<>();

    private LocationListener record(final String name) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                calls.add(name + location.getLatitude());
            }
        };
    }

    @Test
    public void backOrTouchOutsideCancelsDialogAndRunsCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationFindingDialog dialog = new LocationFindingDialog(activity, () -> calls.add("back"));
        dialog.show();
        dialog.onBackPressed();
        settle();
        assertFalse(dialog.isShowing());

        dialog = new LocationFindingDialog(activity, () -> calls.add("outside"));
        dialog.show();
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("back", "outside"), calls);
    }

    @Test
    public void cancelledListenerGetsNoFixAndOthersGetOneEach() {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MyLocationFinder finder = new MyLocationFinder(app());
        LocationListener cancelled = record("cancelled");
        finder.requestLocation(cancelled);
        finder.requestLocation(record("kept"));
        finder.cancel(cancelled);
        settle();

        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1, 0));
        settle();
        shadowOf(locationManager()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 2, 0));
        settle();
        assertEquals(List.of("kept1.0"), calls);
    }
}
