package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.meldelia.locationtracker.cursorloader.LoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AfterTasksTest {
    private final List<String> ran = new ArrayList<>();

    private Runnable record(final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    private LoaderListener recordCursor(final String name) {
        return new LoaderListener() {
            @Override
            public void onCursorChanged(Cursor cursor) {
                ran.add(name);
            }
        };
    }

    @Test
    public void eachCursorRunsOneWaitingListenerOldestFirstAndNullRunsNone() {
        AfterCursorChangedTask task = new AfterCursorChangedTask();
        task.add(recordCursor("first"));
        task.add(recordCursor("second"));

        task.execute(null);
        assertEquals(0, ran.size());
        Cursor cursor = new MatrixCursor(new String[]{"_id"});
        task.execute(cursor);
        assertEquals(List.of("first"), ran);
        task.execute(cursor);
        task.execute(cursor);
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void runnablesWaitForConnectionAndAreDroppedAfterDisconnect() {
        AfterConnectedTask task = new AfterConnectedTask();
        task.add(record("queued1"));
        task.add(record("queued2"));
        assertEquals(0, ran.size());

        task.onConnected(null);
        assertEquals(List.of("queued1", "queued2"), ran);
        task.add(record("connected"));
        assertEquals(List.of("queued1", "queued2", "connected"), ran);

        task.onDisconnect();
        task.add(record("dropped"));
        task.onConnected(null);
        task.add(record("reconnected"));
        assertEquals(List.of("queued1", "queued2", "connected", "reconnected"), ran);
    }
}
