/*
 * Exercises LocationProvider through the app's ContentResolver: inserting rows, querying them in
 * time order, updating and deleting by collection URI or by row URI with an extra selection,
 * change notifications, MIME types, and the IllegalArgumentException for an unknown path.
 */
package com.meldelia.locationtracker.storage;

import static com.meldelia.locationtracker.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    private final ContentResolver resolver = app().getContentResolver();
    private final Uri all = LocationProvider.CONTENT_URI;

    private List<String> rows(Uri uri) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = resolver.query(uri, new String[]{"_id", "address", "lat", "lng", "time"}, null, null, null);
        while (cursor.moveToNext()) {
            // The fields are joined with no separator. For example, "Rome3.04.01000" is address
            // Rome, latitude 3.0, longitude 4.0 and time 1000.
            rows.add(LocationProvider.getAddress(cursor) + LocationProvider.getLatitude(cursor)
                    + LocationProvider.getLongitude(cursor) + LocationProvider.getTime(cursor));
        }
        return rows;
    }

    private static ContentValues address(String address) {
        ContentValues values = new ContentValues();
        values.put(LocationProvider.ADDRESS, address);
        return values;
    }

    @Test
    public void rowsAreStoredReadInTimeOrderUpdatedAndDeletedByCollectionOrId() {
        final List<Uri> changes = new ArrayList<>();
        // Watches descendants too, so changes made through row URIs are recorded as well.
        resolver.registerContentObserver(all, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        // Rows are inserted out of time order. The empty address prints as nothing, giving
        // "1.02.03000".
        Uri late = LocationProvider.insert(resolver, "", 1, 2, 3000);
        Uri early = LocationProvider.insert(resolver, "Rome", 3, 4, 1000);
        assertEquals(List.of("Rome3.04.01000", "1.02.03000"), rows(all));
        assertEquals(List.of("Rome3.04.01000"), rows(early));

        assertEquals(1, resolver.update(all, address("Paris"), "_id=" + ContentUris.parseId(late), null));
        // On a row URI the selection narrows that one row further: its time of 3000 is not below
        // 2000, so nothing is updated.
        assertEquals(0, resolver.update(late, address("Oslo"), "time < 2000", null));
        assertEquals(1, resolver.update(late, address("Oslo"), null, null));
        assertEquals(List.of("Oslo1.02.03000"), rows(late));

        assertEquals(0, resolver.delete(early, "time > 2000", null));
        assertEquals(1, resolver.delete(early, null, null));
        assertEquals(1, resolver.delete(all, null, null));
        assertEquals(0, rows(all).size());
        // Eight changes are two inserts plus all three updates and all three deletes, counting the
        // calls that touched zero rows, so every call notifies whatever its count.
        assertEquals(8, changes.size());
    }

    @Test
    public void typesByUriAndUnknownUriIsRefused() {
        assertEquals("com.meldelia.android.cursor.dir/location", resolver.getType(all));
        assertEquals("com.meldelia.android.cursor.cursor.item/location",
                resolver.getType(ContentUris.withAppendedId(all, 5)));
        Uri unknown = Uri.parse("content://com.meldelia.provider.Location/other");
        // Query, update, delete and getType all reject the unknown path.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, address("x"), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
    }
}
