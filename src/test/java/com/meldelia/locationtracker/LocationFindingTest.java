/*
 * Tests the dialog shown while a location is being found, and MyLocationFinder's per-listener
 * requests. The dialog must close and run its callback both on back and on a touch outside it. The
 * finder must give one location to each listener still registered and none to a cancelled one.
 */
package com.meldelia.locationtracker;

import static com.meldelia.locationtracker.AppHost.app;
import static com.meldelia.locationtracker.AppHost.setNetworkLocation;
import static com.meldelia.locationtracker.AppHost.settle;
import static com.meldelia.locationtracker.AppHost.simulateFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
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

    @Test
    public void backOrTouchOutsideCancelsDialogAndRunsCallback() {
        // A plain Activity is enough to host the dialog; the app's own screens are not needed
        // here.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationFindingDialog dialog = new LocationFindingDialog(activity, () -> calls.add("back"));
        dialog.show();
        // Back must dismiss the dialog and run the callback passed to the constructor.
        dialog.onBackPressed();
        settle();
        assertFalse(dialog.isShowing());

        dialog = new LocationFindingDialog(activity, () -> calls.add("outside"));
        dialog.show();
        // ACTION_OUTSIDE at negative coordinates is a tap beyond the dialog's window.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("back", "outside"), calls);
    }

    @Test
    public void cancelledListenerGetsNoFixAndOthersGetOneEach() {
        // Locations are simulated on the network provider, so it is enabled before the finder asks
        // for one.
        setNetworkLocation(true);
        MyLocationFinder finder = new MyLocationFinder(app());
        LocationListener cancelled = location -> calls.add("cancelled");
        finder.requestLocation(cancelled);
        finder.requestLocation(location -> calls.add("kept" + location.getLatitude()));
        // Cancelling before any location arrives must withdraw only that listener's request and
        // leave the other one pending.
        finder.cancel(cancelled);
        settle();

        simulateFix(1, 0);
        // The second location reaches no one, so each remaining listener gets exactly one location
        // and is then done.
        simulateFix(2, 0);
        assertEquals(List.of("kept1.0"), calls);
    }
}
