package com.meldelia.locationtracker.storage;

import static com.meldelia.locationtracker.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
    private final Uri unknown = Uri.parse("content://com.meldelia.provider.Location/other");

    private List<Long> ids(Uri uri, String selection) {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        while (cursor.moveToNext()) {
            ids.add(LocationProvider.getID(cursor));
        }
        cursor.close();
        return ids;
    }

    private static ContentValues address(String address) {
        ContentValues values = new ContentValues();
        values.put(LocationProvider.ADDRESS, address);
        return values;
    }

    @Test
    public void rowsAreStoredReadInTimeOrderUpdatedAndDeletedByCollectionOrId() {
        final List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(LocationProvider.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        Uri late = LocationProvider.insert(resolver, "", 1, 2, 3000);
        Uri early = LocationProvider.insert(resolver, "Rome", 3, 4, 1000);
        long lateId = ContentUris.parseId(late);
        long earlyId = ContentUris.parseId(early);

        assertEquals(List.of(earlyId, lateId), ids(LocationProvider.CONTENT_URI, null));
        Cursor row = resolver.query(early, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("Rome", LocationProvider.getAddress(row));
        assertEquals(3, LocationProvider.getLatitude(row), 0);
        assertEquals(4, LocationProvider.getLongitude(row), 0);
        assertEquals(1000, LocationProvider.getTime(row));

        assertEquals(1, resolver.update(LocationProvider.CONTENT_URI, address("Paris"), "_id=" + lateId, null));
        assertEquals(0, resolver.update(late, address("Oslo"), "time < 2000", null));
        assertEquals(1, resolver.update(late, address("Oslo"), null, null));
        assertEquals(List.of(lateId), ids(LocationProvider.CONTENT_URI, "address='Oslo'"));

        assertEquals(0, resolver.delete(early, "time > 2000", null));
        assertEquals(1, resolver.delete(early, null, null));
        assertEquals(1, resolver.delete(LocationProvider.CONTENT_URI, null, null));
        assertTrue(ids(LocationProvider.CONTENT_URI, null).isEmpty());
        assertEquals(8, changes.size());
    }

    @Test
    public void typesByUriAndUnknownUriIsRefused() {
        assertEquals("com.meldelia.android.cursor.dir/location", resolver.getType(LocationProvider.CONTENT_URI));
        assertEquals("com.meldelia.android.cursor.cursor.item/location",
                resolver.getType(ContentUris.withAppendedId(LocationProvider.CONTENT_URI, 5)));
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.update(unknown, address("x"), null, null),
                () -> resolver.delete(unknown, null, null),
                () -> resolver.getType(unknown),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
