/*
 * Holds one-shot cursor listeners in FIFO order. Each execute with a non-null cursor hands it to
 * the oldest waiting listener only, then removes that listener.
 */
package com.meldelia.locationtracker;

import android.database.Cursor;

import com.meldelia.locationtracker.cursorloader.LoaderListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class AfterCursorChangedTask {
	private BlockingQueue<LoaderListener> queue = new LinkedBlockingQueue<LoaderListener>();

	public void add(LoaderListener listener) {
		queue.add(listener);
	}

	public void execute(Cursor cursor) {
		// A null cursor consumes no listener, so the listener stays queued for the next cursor.
		if (cursor == null)
			return;

		LoaderListener listener = queue.poll();
		if (listener != null) {
			listener.onCursorChanged(cursor);
		}
	}
}
