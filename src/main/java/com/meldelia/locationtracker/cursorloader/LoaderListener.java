/*
 * Receives each new location cursor, or null when the loader resets.
 */
package com.meldelia.locationtracker.cursorloader;

import android.database.Cursor;

public interface LoaderListener {
	void onCursorChanged(Cursor cursor);
}
