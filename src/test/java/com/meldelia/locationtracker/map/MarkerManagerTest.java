/*
 * Tests MarkerManager's batched updates on a GoogleMap built directly, with no activity. Adds are
 * accepted only between startTransition and endTransition. Markers are keyed by row id and reused
 * and moved when added again, and rows left out of a batch lose their markers. One polyline joins
 * the batch's points while two or more remain.
 */
package com.meldelia.locationtracker.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarkerManagerTest {
    private final GoogleMap map = new GoogleMap();
    private final MarkerManager manager = new MarkerManager(map);

    /**
     * Builds a CheckerInformation from a single-row MatrixCursor with the columns LocationProvider
     * reads. Address and time do not matter to these checks.
     */
    private static CheckerInformation row(long id, double lat, double lng) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "address", "lat", "lng", "time"});
        cursor.addRow(new Object[]{id, "", lat, lng, 0L});
        cursor.moveToFirst();
        return new CheckerInformation(cursor);
    }

    /**
     * Wraps the adds in one transition, so markers absent from the rows are removed when it ends.
     */
    private void batch(CheckerInformation... rows) {
        manager.startTransition();
        for (CheckerInformation row : rows) {
            manager.add(row);
        }
        manager.endTransition();
    }

    @Test
    public void batchKeepsReaddedMarkersRemovesTheRestAndJoinsThemByOneLine() {
        // Adding outside a transition throws IllegalStateException, and before any batch the
        // bounds are null.
        assertThrows(IllegalStateException.class, () -> manager.add(row(1, 0, 0)));
        assertNull(manager.getLatLngBounds());
        batch(row(1, 10, 10), row(2, 20, 20), row(3, 30, 30));
        Marker second = manager.getMarker(2);
        Polyline line = map.getPolylines().get(0);
        assertEquals(3, line.getPoints().size());
        // The bounds span the three points, so their north-east corner is at latitude 30.
        assertEquals(30, manager.getLatLngBounds().northeast.latitude, 0);

        // Row 1 is left out and row 2 moves to latitude 25. The marker object and the line are
        // updated in place rather than recreated.
        batch(row(2, 25, 20), row(3, 30, 30));
        assertNull(manager.getMarker(1));
        assertEquals(2, map.getMarkers().size());
        assertSame(second, manager.getMarker(2));
        assertEquals(25, second.getPosition().latitude, 0);
        assertEquals(1, map.getPolylines().size());
        assertSame(line, map.getPolylines().get(0));
        assertEquals(25, line.getPoints().get(0).latitude, 0);

        // With one point left, the marker stays but the line is removed.
        batch(row(3, 30, 30));
        assertTrue(map.getPolylines().isEmpty());
        assertEquals(1, map.getMarkers().size());

        // An empty batch removes every marker and returns the bounds to null.
        batch();
        assertTrue(map.getMarkers().isEmpty());
        assertNull(manager.getLatLngBounds());
    }
}
