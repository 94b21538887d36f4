/*
 * Checks that MapActivity's loads of today's rows, all rows and rows around an id each hand the
 * new cursor to registered LoaderListeners. It also checks that a listener hears nothing after it
 * is unregistered.
 */
package com.meldelia.locationtracker.cursorloader;

import static com.meldelia.locationtracker.AppHost.insert;
import static com.meldelia.locationtracker.AppHost.launch;
import static com.meldelia.locationtracker.AppHost.settle;
import static org.junit.Assert.assertEquals;

import com.meldelia.locationtracker.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationLoaderTest {
    private final List<Integer> counts = new ArrayList<>();
    private final LoaderListener listener = cursor -> counts.add(cursor.getCount());

    @Test
    public void selectionsPickRowsAndObserversGetLatestCursorUntilUnregistered() {
        long now = System.currentTimeMillis();
        long id = 0;
        for (int i = 0; i < 60; i++) {
            // Sixty rows from two days ago, with id ending on the last one inserted, then a single
            // row from now, so today's selection holds exactly one row.
            id = insert(i, i, now - 2 * 24 * 60 * 60 * 1000L);
        }
        insert(0, 0, now);
        MapActivity activity = launch().get();

        activity.registerLocationListener(listener);
        // Registering hands over the current cursor at once, which is today's single row.
        assertEquals(List.of(1), counts);
        activity.loadAll();
        settle();
        activity.loadAround(id - 5);
        settle();
        activity.loadToday();
        settle();
        // All yields 61 rows, loading around id minus 5 yields 57 of them, and Today yields 1
        // again, one delivery per load.
        assertEquals(List.of(1, 61, 57, 1), counts);

        activity.unregisterLocationListener(listener);
        activity.loadAll();
        settle();
        // After unregistering, the reload still runs but adds nothing to counts.
        assertEquals(4, counts.size());
    }
}
