/*
 * Checks two deferred-work queues. AfterCursorChangedTask runs one waiting listener for each
 * non-null cursor it is given, oldest first. AfterConnectedTask holds runnables until onConnected,
 * runs later ones at once while connected, and discards any added after onDisconnect until the
 * next connection.
 */
package com.meldelia.locationtracker;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AfterTasksTest {
    private final List<String> ran = new ArrayList<>();

    @Test
    public void eachCursorRunsOneWaitingListenerOldestFirstAndNullRunsNone() {
        AfterCursorChangedTask task = new AfterCursorChangedTask();
        task.add(cursor -> ran.add("first"));
        task.add(cursor -> ran.add("second"));

        // A null cursor must leave both listeners waiting, so neither runs yet.
        task.execute(null);
        assertEquals(0, ran.size());
        Cursor cursor = new MatrixCursor(new String[]{"_id"});
        task.execute(cursor);
        assertEquals(List.of("first"), ran);
        // Each execute takes at most one listener. The second call here runs "second", and the
        // third finds the queue empty and adds nothing.
        task.execute(cursor);
        task.execute(cursor);
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void runnablesWaitForConnectionAndAreDroppedAfterDisconnect() {
        AfterConnectedTask task = new AfterConnectedTask();
        task.add(() -> ran.add("queued1"));
        task.add(() -> ran.add("queued2"));
        assertEquals(0, ran.size());

        task.onConnected(null);
        task.add(() -> ran.add("connected"));
        assertEquals(List.of("queued1", "queued2", "connected"), ran);

        // A runnable added while disconnected is discarded rather than kept for the next
        // connection, so "dropped" never shows up after reconnecting.
        task.onDisconnect();
        task.add(() -> ran.add("dropped"));
        task.onConnected(null);
        task.add(() -> ran.add("reconnected"));
        assertEquals(List.of("queued1", "queued2", "connected", "reconnected"), ran);
    }
}
