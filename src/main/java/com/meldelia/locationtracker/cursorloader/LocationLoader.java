/*
 * Builds where-clauses on the time and _id columns and passes them to AbstractLoader, which
 * reloads the location query with them.
 */
package com.meldelia.locationtracker.cursorloader;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import java.util.GregorianCalendar;

public class LocationLoader extends AbstractLoader {

	public LocationLoader(Context context, LoaderManager loaderManager) {
		super(context, loaderManager);
	}

	public void loadAll() {
		load(null);
	}

	public void load(String selection) {
		setSelection(selection);
	}

	public void load(long from, long to) {
		// BETWEEN includes both ends, e.g. load(1000, 2000) matches times 1000 through 2000.
		load("time BETWEEN " + from + " AND " + to);
	}

	public void loadToday() {
		GregorianCalendar now = new GregorianCalendar();
		// Subtracts 24 hours from now, so this is a rolling last-day window rather than everything
		// since midnight.
		now.add(GregorianCalendar.HOUR_OF_DAY, -24);
		load("time >= " + now.getTimeInMillis());
	}

	public void loadAround(long _id) {
		// For example, _id 120 gives "_id BETWEEN 70 AND 170", which covers up to 101 records.
		long span = 50;
		load("_id BETWEEN " + (_id - span) + " AND " + (_id + span));
	}

	@Override
	public void clear() {
		super.clear();
	}
}
